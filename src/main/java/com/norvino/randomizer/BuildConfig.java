package com.norvino.randomizer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
