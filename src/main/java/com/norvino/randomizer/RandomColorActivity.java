package com.norvino.randomizer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.constants.Constants;

import java.util.ArrayList;

/**
 * History entries in generatedColors depend on the color type. For "named" and "simple" they are
 * array indices as strings, for "all" they are "#RRGGBB" strings. The list is saved across
 * recreation.
 */
public class RandomColorActivity
	extends RandomActivity
{
	// Constants
	private final String GENERATED_COLORS = "generatedColors";

	// Scroolview History (contains the color picked)
	private ScrollView verticalScrollView;
	private HorizontalScrollView horizontalScrollView;
	private ViewGroup linearLayoutLastRandomColors;
	private TextView textViewNewRandomColor;
	/**
	 * 12dp in pixels. With density 2.0, 12 * 2 + 0.5 gives 24 px.
	 */
	int paddingBetweenTextView_in_px;
	/**
	 * Set only in landscape, the only orientation that uses it.
	 */
	int height_scroolview_history_in_px;

	// Random color
	private TextView textViewRandomColor;
	/**
	 * Only "named", "simple" and "all" are handled anywhere in this class.
	 */
	String colorTypePreference = "named";
	String[] namedColors;
	String[] namedColorsValues;
	int namedColorsSize;
	private String randomColorHexa;

	// Allow the same color twice in a row
	Boolean sameColorAsPrevious = Constants.DEFAULT_GENERATE_SAME_PREVIOUS_COLOR;

	// Keep generated random color when rotate
	ArrayList<String> generatedColors = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Standard initialization for model
		super.onCreate(savedInstanceState);

		// Convert 12dp in px for the padding of the history textviews
		float scale = getResources().getDisplayMetrics().density;
		paddingBetweenTextView_in_px = (int) (12.0f * scale + 0.5f);

		// Init text random color
		textViewRandomColor = (TextView) findViewById(R.id.textViewRandomColor);

		linearLayoutLastRandomColors = (ViewGroup) findViewById(R.id.lastRandomColors);

		// Only one scroll view is initialized here. addColorToScrollView tests the same
		// orientation, so it uses the one that was set.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Init Horizontal scrollView (not when landscape)
			horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewLastRandomColors);

			// Change textViewRandomColor's height to give space for
			// horizontalScrollview
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				0.2f);
			textViewRandomColor.setLayoutParams(params);
		}
		else
		{
			// Init vertical scrollView
			verticalScrollView = (ScrollView) findViewById(R.id.verticalScrollViewLastRandomColors);

			// Change textViewRandomColor's size to give space for
			// verticalScrollview
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				0.25f);
			textViewRandomColor.setLayoutParams(params);

			// Convert 100dp in px for height textview
			height_scroolview_history_in_px = (int) (100.0f * scale + 0.5f);
		}
	}

	// Init general class parameter
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.activity_random_color;
	}

	@Override
	protected int getMenuId()
	{
		return R.menu.activity_random_color;
	}

	@Override
	protected int getRandomView()
	{
		return R.id.randomColorLayout;
	}

	@Override
	protected int getActivityString(int string)
	{
		int result;
		switch (string)
		{
			case 1:
				result = R.string.trick_color_reload;
				break;
			case 2:
				result = R.string.trick_color_copy;
				break;
			case 3:
				result = R.string.i_color_copy_clipboard;
				break;
			default:
				// Never returns 0, so the copy tip in RandomActivity's dialog is always shown for
				// this screen.
				result = R.string.app_name;
		}
		return result;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Color list in preference
		colorTypePreference = preferences.getString("list_color_type", colorTypePreference);
		sameColorAsPrevious = preferences.getBoolean("checkbox_generate_same_previous_color", sameColorAsPrevious);

		// The arrays are loaded in onStart, which runs before onRestoreInstanceState. Both the
		// first generation and the restore rely on them.
		if (colorTypePreference.equals("named"))
		{
			// Retrieve named color
			namedColors = getResources().getStringArray(R.array.namedColors);
			namedColorsSize = namedColors.length;
			// Names and values are parallel arrays, indexed by the same random index.
			namedColorsValues = getResources().getStringArray(R.array.namedColorsValues);
		}
		else if (colorTypePreference.equals("simple"))
		{
			// Retrieve simple color
			namedColors = getResources().getStringArray(R.array.simpleColors);
			namedColorsSize = namedColors.length;
			namedColorsValues = getResources().getStringArray(R.array.simpleColorsValues);
		}

		// Generate new color on start
		if (generateOnStart)
		{
			displayGenerateRandomItem();
			// Reset so only the first onStart after creation or a history clear generates.
			generateOnStart = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Set generated colors
		savedInstanceState.putStringArrayList(GENERATED_COLORS, generatedColors);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// A history clear pending in the static flag wins over the saved history. The list is
		// cleared and a new color is generated instead.
		if (clearHistory)
		{
			clearHistory(true);
			clearHistory = false;
		}
		else
		{
			// Set generated colors
			generatedColors = savedInstanceState.getStringArrayList(GENERATED_COLORS);

			// The last entry is the color that was on screen.
			String lastGeneratedColor = generatedColors.get(generatedColors.size() - 1);

			// Get the last color
			if (colorTypePreference.equals("named") || colorTypePreference.equals("simple"))
			{
				// Init named color
				randomColorHexa = "#" + namedColorsValues[Integer.valueOf(lastGeneratedColor)];
				textViewRandomColor.setText(String.valueOf(namedColors[Integer.valueOf(lastGeneratedColor)]));
				textViewRandomColor.setBackgroundColor(Color.parseColor(randomColorHexa));

				// Add all generated colors
				for (String color : generatedColors)
				{
					addColorToScrollView("#" + namedColorsValues[Integer.valueOf(color)]);
				}
			}
			else if (colorTypePreference.equals("all"))
			{
				randomColorHexa = lastGeneratedColor;
				textViewRandomColor.setText(lastGeneratedColor);
				textViewRandomColor.setBackgroundColor(Color.parseColor(lastGeneratedColor));

				for (String color : generatedColors)
				{
					addColorToScrollView(color);
				}
			}

			// Update badge number
			badgeNbItems.setText(String.valueOf(generatedColors.size()));

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;

		// Handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home: // Action bar navigation up
				// Simulation back button for go back instead of creating new
				onBackPressed();
				result = true;
				break;
			case R.id.menu_reload_color:
				displayGenerateRandomItem();
				result = true;
				break;
			case R.id.menu_clear_history_color:
				// Clear history
				clearHistory(true);
				result = true;
				break;
			case R.id.menu_copy_color:
				// Copy to clipboard
				copyToClipBoard(randomColorHexa);
				result = true;
				break;
			case R.id.menu_help_color:
				// Open help dialog
				showDialog(1);
				result = true;
				break;
			case R.id.menu_settings_color:
				// Settings
				startActivity(new Intent(this, PreferencesRandomColorActivity.class));
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Generate and display new color
	 */
	public void displayGenerateRandomItem()
	{
		// Generate random color from named array
		int randomInt = 0;
		String randomColorTemp = "";
		String randomColorHexaTemp = "";
		if (colorTypePreference.equals("named") || colorTypePreference.equals("simple"))
		{
			// Math.random() is below 1, so the index runs from 0 to namedColorsSize - 1.
			randomInt = (int) (Math.random() * namedColorsSize);
			randomColorTemp = namedColors[randomInt];
			randomColorHexaTemp = namedColorsValues[randomInt];
		}
		else if (colorTypePreference.equals("all"))
		{
			// Builds six characters from COLOR_ITEM. With "#" prepended, they must form a value
			// Color.parseColor accepts.
			for (int i = 0; i < 6; i++)
			{
				randomInt = (int) (Math.random() * Constants.COLOR_ITEM.length);
				randomColorHexaTemp += Constants.COLOR_ITEM[randomInt];
			}
		}

		// If color manual picked or auto generate, if it's the same as
		// previous, generate color again
		if (("#" + randomColorHexaTemp).equalsIgnoreCase(randomColorHexa) && !sameColorAsPrevious)
		{
			displayGenerateRandomItem();
		}
		else
		{
			// Set new color
			randomColorHexa = "#" + randomColorHexaTemp;
			textViewRandomColor.setBackgroundColor(Color.parseColor(randomColorHexa));

			addColorToScrollView(randomColorHexa);

			if (colorTypePreference.equals("named") || colorTypePreference.equals("simple"))
			{
				textViewRandomColor.setText(randomColorTemp);
				// Named and simple colors are stored by index and restored through the arrays.
				// "all" colors are stored as hex.
				generatedColors.add(String.valueOf(randomInt));
			}
			else if (colorTypePreference.equals("all"))
			{
				textViewRandomColor.setText(randomColorHexa);
				generatedColors.add(randomColorHexa);
			}

		}

		// Update badge number
		badgeNbItems.setText(String.valueOf(generatedColors.size()));
	}

	/**
	 * addTextViewColor : Add the color to the scroll view (will appear at the
	 * right if portrait orientation)
	 * 
	 * @param newRandomColor
	 */
	public void addColorToScrollView(String newRandomColor)
	{
		// Create and init new textView color
		textViewNewRandomColor = new TextView(this);
		textViewNewRandomColor.setText(newRandomColor);
		textViewNewRandomColor.setTextAppearance(getApplicationContext(), R.style.lastRandomItemColor);
		textViewNewRandomColor.setBackgroundColor(Color.parseColor(newRandomColor));

		// Color the text according to highlight of the background
		textViewNewRandomColor.setTextColor(findBestTextColor(newRandomColor));
		textViewNewRandomColor.setGravity(Gravity.CENTER);
		textViewNewRandomColor.setPadding(paddingBetweenTextView_in_px,
			paddingBetweenTextView_in_px,
			paddingBetweenTextView_in_px,
			paddingBetweenTextView_in_px);

		// Keep the color to display it again when clicked
		textViewNewRandomColor.setTag(newRandomColor);

		// When clicking previous color, they appear in the main color
		textViewNewRandomColor.setClickable(true);
		textViewNewRandomColor.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				String color = (String) v.getTag();
				textViewRandomColor.setBackgroundColor(Color.parseColor(color));
				randomColorHexa = color;

				if (colorTypePreference.equals("named")
					|| colorTypePreference.equals("simple"))
				{
					// Looks up the name by hex value, with a case-sensitive comparison. There is
					// no break, so with duplicate values the last matching name wins.
					for (int i = 0; i < namedColorsSize; i++)
					{
						String colorValue = "#" + namedColorsValues[i];
						if (colorValue.equals(color))
						{
							textViewRandomColor.setText(namedColors[i]);
						}
					}
				}
				else if (colorTypePreference.equals("all"))
				{
					textViewRandomColor.setText(color);
				}
			}
		});

		// Different placement according to the orientation phone
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Set new size of new textView
			textViewNewRandomColor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

			// Children close to the parent
			horizontalScrollView.postDelayed(new Runnable()
			{
				public void run()
				{
					// very slight delay required to get the scroll
					// to work properly in portrait
					horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 300L);
		}
		else
		{
			// Set new size of new textView for landscape
			textViewNewRandomColor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				height_scroolview_history_in_px));

			// Children close to the parent
			verticalScrollView.postDelayed(new Runnable()
			{
				public void run()
				{
					// very slight delay required to get the scroll
					// to work properly in landscape
					verticalScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 300L);
		}

		// Add new TextView colour in the scrollview
		linearLayoutLastRandomColors.addView(textViewNewRandomColor);
	}

	/**
	 * Find the text color the most adaptated (black or white)
	 * 
	 * @param newRandomColor
	 * @return textColor to display
	 */
	public int findBestTextColor(String newRandomColor)
	{
		// Existing formula for calculating the luminance of a hex color string
		int colorToint = Color.parseColor(newRandomColor);
		// Weighted luma. Red (255,0,0) gives 76.5, below 128, so white text. Yellow (255,255,0)
		// gives 226.95, so black text.
		double brightness = 0.3 * Color.red(colorToint) + 0.59 * Color.green(colorToint) + 0.11
			* Color.blue(colorToint);

		int textColor = Color.BLACK;

		if (brightness < 128)
		{
			textColor = Color.WHITE;
		}
		return textColor;
	}

	/**
	 * UI Button control: Clear the ScrollView history
	 */
	public void clearHistory(Boolean generateNewItem)
	{
		// Empty the list
		generatedColors.clear();

		// Clear ScrollView
		linearLayoutLastRandomColors.removeAllViews();

		// The toast appears on every clear, including the one triggered from onRestart.
		Toast.makeText(getApplicationContext(), R.string.history_clear, Toast.LENGTH_SHORT).show();

		// The onRestart path passes false, because generateOnStart handles generation there.
		if (generateNewItem)
		{
			// Display a new random color when clear list
			displayGenerateRandomItem();
		}
	}

	@Override
	protected void copyToClipBoard()
	{
		// Copies the current hex, including a color picked back from the history.
		copyToClipBoard(randomColorHexa);
	}
}
