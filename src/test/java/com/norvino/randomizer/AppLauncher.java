/*
 * Starts whichever activity the manifest marks as the launcher, lets the main looper settle,
 * prints every visible text in the view tree and draws the screen into a bitmap. A dialog still
 * showing after start has its texts printed after the screen's texts and is drawn centred over the
 * screenshot. The PNG is written last.
 */
package com.norvino.randomizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app under Robolectric as a launcher does, prints the texts of the first
 * screen and writes its screenshot to target/start-screen.png. Run it with the README's start
 * command; the test run leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolved from the manifest, so the run follows the launcher activity without naming it.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The launch intent is passed on, so the activity gets the same intent a launcher would
		// send.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper();

		System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// Sized from the decor view after setup has laid it out; ARGB_8888 keeps full colour and
		// alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);

		// Only the latest dialog is captured; any earlier dialog is not drawn.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			System.out.println("== dialog");
			printTexts(dialogView);
			// Shifts by half the size difference to centre the dialog; for example, a 1080-wide
			// screen and an 800-wide dialog give a shift of 140.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}

		// The path is relative, so the file lands under target in the working directory, which
		// must exist or FileOutputStream throws.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not visible skips its whole subtree, since none of it shows on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; buttons and other TextView subclasses print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// Depth-first, in child order, so texts print roughly top to bottom as the layout nests
		// them.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
