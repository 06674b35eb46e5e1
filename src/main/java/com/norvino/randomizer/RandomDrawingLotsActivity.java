/*
 * Shows a screen that draws random names from a drawing-lots list the user picks in a spinner,
 * with lists and items read through the SQL DAOs. onStart reads the selected list id and the
 * throw-in preference, then runs PopulateDLSpinnerTask to fill the spinner and LoadDLItemsTask to
 * load that list's active items and make a first draw. Each draw goes through generateRandomItem,
 * which picks with replacement from dliList or removes from dliRemainingList.
 * displayGenerateRandomItem then records the name in generatedItems, the main text, the history
 * strip and the badge. The lists and history are saved to the instance-state Bundle, and the
 * clearHistory and onRestoreClear flags decide whether a restore rebuilds the saved history.
 */
package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.adaptater.DrawingLotsSpinnerAdapter;
import com.norvino.randomizer.constants.Constants;
import com.norvino.randomizer.dao.impl.DrawingLotsDAOSQL;
import com.norvino.randomizer.dao.impl.DrawingLotsItemDAOSQL;
import com.norvino.randomizer.entity.DrawingLots;
import com.norvino.randomizer.entity.DrawingLotsItem;

import java.util.ArrayList;

public class RandomDrawingLotsActivity extends RandomActivity {

	// Saved App State
	private final String GENERATED_ITEMS = "generated_items";
	/**
	 * Bundle keys under which onSaveInstanceState stores the lists and history and
	 * onRestoreInstanceState reads them back.
	 */
	private final String LOADED_LISTS = "load_lists";

	private final String LOADED_ITEMS = "load_items";
	private final String REMAINING_ITEMS = "remaining_items";

	// Data Models
	private ArrayList<DrawingLotsItem> dliList = new ArrayList<DrawingLotsItem>();
	/**
	 * Pool of items not yet drawn in the current round, used only when withThrowIn is false; each
	 * draw removes one entry and refillRemainingList copies dliList back in.
	 */
	private ArrayList<DrawingLotsItem> dliRemainingList = new ArrayList<DrawingLotsItem>();
	/**
	 * Drawn names, oldest first; its size feeds the badge and its last entry becomes the shown
	 * item after a restore.
	 */
	private ArrayList<String> generatedItems = new ArrayList<String>();
	/**
	 * Last drawn item, read by copyToClipBoard; it stays null until the first draw.
	 */
	private DrawingLotsItem currentDLI;

	// Random Layout
	private LinearLayout layoutNoDrawingLotsList;
	private LinearLayout spinnerDLContainer;
	private Spinner spinnerDrawingLots;
	private ImageButton btnManageTheList;

	private TextView textViewHeaderNoList;

	private TextView textViewRandomItem;
	private HorizontalScrollView horizontalScrollView;
	private ViewGroup linearLayoutLastRandomItems;
	private Button btnManageLists;
	private LinearLayout layoutNoItem;

	// Adaptater to fill the spinner
	private DrawingLotsSpinnerAdapter drawingLotsAdaptater;
	// DAO Client
	private DrawingLotsDAOSQL drawingLotsDAOSQL;
	private DrawingLotsItemDAOSQL drawingLotsItemDAOSQL;
	// Global pref
	private int selectedDLId;
	/**
	 * Static so that reloadDLSpinner() can set it without an instance; onStart consumes it and
	 * resets it to false.
	 */
	private static Boolean reloadDLSpinner = false;
	private PopulateDLSpinnerTask populateDLSpinnerTask = null;
	private LoadDLItemsTask loadDLItemsTask = null;

	// Last random
	private int paddingBetweenTextView_in_px;
	/**
	 * Set by onStart after a pending clear so that onRestoreInstanceState, which runs after
	 * onStart, hides the item instead of rebuilding the saved history.
	 */
	private Boolean onRestoreClear = false;

	// DATABASE + Global Pref
	private ArrayList<DrawingLots> dlList = new ArrayList<DrawingLots>();
	/**
	 * True draws with replacement; false draws each item at most once per round through
	 * dliRemainingList.
	 */
	private Boolean withThrowIn = Constants.DEFAULT_DRAWING_LOTS_WITH_THROW_IN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutNoDrawingLotsList = (LinearLayout) findViewById(R.id.layoutNoDrawingLotsList);
		spinnerDLContainer = (LinearLayout) findViewById(R.id.spinnerDLContainer);
		spinnerDrawingLots = (Spinner) findViewById(R.id.spinnerDrawingLots);
		btnManageTheList = (ImageButton) findViewById(R.id.btnManageTheList);

		textViewHeaderNoList = (TextView) findViewById(R.id.textViewHeaderNoList);

		textViewRandomItem = (TextView) findViewById(R.id.textViewRandomDrawingItem);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewLastRandomDrawingLotsItems);
		linearLayoutLastRandomItems = (ViewGroup) findViewById(R.id.lastRandomDrawingLostsItems);

		btnManageLists = (Button) findViewById(R.id.btnManageLists);
		layoutNoItem = (LinearLayout) findViewById(R.id.layoutNoItem);

		drawingLotsItemDAOSQL = new DrawingLotsItemDAOSQL(this);

		// Set padding between TextView (12dp)
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 12dp to pixels with rounding, e.g. density 1.5 gives 12 * 1.5 + 0.5 = 18.5,
		// truncated to 18.
		paddingBetweenTextView_in_px = (int) (12 * scale + 0.5f);

		// Init ResultItem dimension
		// Portrait height : 20% = 0.2f, Landscape width = 25% = 0.25f
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, // Width
					ViewGroup.LayoutParams.MATCH_PARENT, // Height
					0.2f); // Scale
			textViewRandomItem.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, // Width
					ViewGroup.LayoutParams.MATCH_PARENT, // Height
					0.25f); // Scale
			textViewRandomItem.setLayoutParams(params);
		}

		// Init Spinner :
		// Get ArrayAdapter
		drawingLotsAdaptater = new DrawingLotsSpinnerAdapter(this, R.id.tvDrawingLotsName, dlList);
		// The adapter is built on dlList itself, so filling dlList and calling
		// notifyDataSetChanged is enough to update the spinner.
		spinnerDrawingLots.setAdapter(drawingLotsAdaptater);

		// Show drawingLotsItems
		btnManageTheList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RandomDrawingLotsActivity.this.selectedDLId = preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0);

				// The list opened is the one at the spinner position, fetched fresh from the
				// database so the detail screen gets its current state; if no row has that id,
				// nothing opens.
				int DLId = drawingLotsAdaptater.getItem(spinnerDrawingLots.getSelectedItemPosition()).getId();

				drawingLotsDAOSQL = new DrawingLotsDAOSQL(getApplicationContext());
				drawingLotsDAOSQL.open();
				DrawingLots dl = drawingLotsDAOSQL.getById(DLId);
				drawingLotsDAOSQL.close();

				if (dl != null) {
					Intent intent = new Intent(getApplicationContext(), DrawingLotsItemsListActivity.class);
					intent.putExtra(DrawingLotsListActivity.KEY_LIST, dl);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			}
		});

		btnManageTheList.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			public boolean onLongClick(View v) {
				// Long press shows the button's label as a toast near the top right; from
				// Honeycomb on, the offsets are the action bar height and twice that height.
				Toast cheatSheet = Toast.makeText(getBaseContext(), R.string.manage_the_list, Toast.LENGTH_SHORT);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
				} else {
					cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, getActionBar().getHeight(), getActionBar().getHeight() * 2);
				}
				cheatSheet.show();
				return true;
			}
		});

		// Show DrawingLotsListActivity
		btnManageLists.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), DrawingLotsListActivity.class));
			}
		});
	}

	protected int getLayoutResourceId() {
		return R.layout.activity_random_drawing_lots;
	}

	protected int getMenuId() {
		return R.menu.activity_random_drawing_lots;
	}

	protected int getRandomView() {
		return R.id.randomDrawingLotsLayout;
	}

	/**
	 * Maps code 1, 2 or 3 to this screen's reload, copy and clipboard strings; any other code
	 * yields the app name.
	 */
	protected int getActivityString(int string) {
		int activityString;
		switch (string) {
		case 1:
			activityString = R.string.trick_item_reload;
			break;
		case 2:
			activityString = R.string.trick_item_copy;
			break;
		case 3:
			activityString = R.string.i_item_copy_clipboard;
			break;
		default:
			activityString = R.string.app_name;
			break;
		}
		return activityString;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Change data.
		selectedDLId = preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0);
		withThrowIn = preferences.getBoolean("KEY_DRAWING_LOTS_WITH_THROW_IN", withThrowIn);
		// Verify if some drawing lots exist.
		if (selectedDLId != 0) {
			toggleRandomLayoutVisibility(true);

			// Generate View
			if (generateOnStart || reloadDLSpinner) {
				populateDLSpinnerTask = new PopulateDLSpinnerTask();
				populateDLSpinnerTask.execute();
			}
			if (generateOnStart || clearHistory) {
				loadDLItemsTask = new LoadDLItemsTask();
				loadDLItemsTask.execute();
			}
			generateOnStart = false;
			reloadDLSpinner = false;

			// The history is cleared without a draw because LoadDLItemsTask draws once the items
			// are loaded.
			if (clearHistory) {
				clearHistory(false);
				clearHistory = false;
				onRestoreClear = true;
			}
		} else {
			dliList.clear();
			dliRemainingList.clear();
			toggleRandomLayoutVisibility(false);
		}
	}

	@Override
	protected void onRestart() {
		// The clearHistory flag is carried across super.onRestart() so that a pending clear still
		// reaches onStart. generateOnStart is reset so the spinner and items are not reloaded on a
		// plain return. A list selected while this screen showed none (the first list created, Use
		// it) has no spinner listener yet to load it, so it is loaded with a fresh history here.
		Boolean clear = false;
		if (clearHistory || (selectedDLId == 0 && preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0) != 0)) {
			clear = true;
		}
		super.onRestart();
		generateOnStart = false;
		if (clear) {
			clearHistory = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save generated items
		savedInstanceState.putStringArrayList(GENERATED_ITEMS, generatedItems);

		// Save list of DrawingLots to fill the Spinner
		// Save list of item from a DrawingLots
		savedInstanceState.putSerializable(LOADED_LISTS, dlList);
		// The lists are stored as Serializable, so their DrawingLots and DrawingLotsItem entries
		// must serialize for the restore to work.
		savedInstanceState.putSerializable(LOADED_ITEMS, dliList);
		savedInstanceState.putSerializable(REMAINING_ITEMS, dliRemainingList);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String lastGeneratedItem;
		// When a clear is pending, the saved state is ignored and the history is cleared with a
		// new draw.
		if (!clearHistory) {
			// Restore drawinglots list + item list + remaining list
			ArrayList<DrawingLots> list = (ArrayList<DrawingLots>) savedInstanceState.getSerializable(LOADED_LISTS);

			dliList = (ArrayList<DrawingLotsItem>) savedInstanceState.getSerializable(LOADED_ITEMS);

			dliRemainingList = (ArrayList<DrawingLotsItem>) savedInstanceState.getSerializable(REMAINING_ITEMS);

			// The adapter was built on dlList, so filling the adapter refills dlList itself and the
			// spinner keeps following it.
			drawingLotsAdaptater.clear();
			for (int i = 0; i < list.size(); i++) {
				drawingLotsAdaptater.add(list.get(i));
			}

			// Selects the stored list in the restored spinner and only then attaches the selection
			// listener.
			setSpinnerSelectedItem();

			if (!onRestoreClear) {
				generatedItems = savedInstanceState.getStringArrayList(GENERATED_ITEMS);
				// An empty saved history leaves nothing to rebuild; clearHistory(false) is then a
				// no-op because it acts only on a non-empty history.
				if (!generatedItems.isEmpty()) {
					// Get last generated item
					lastGeneratedItem = generatedItems.get(generatedItems.size() - 1);
					textViewRandomItem.setText(String.valueOf(lastGeneratedItem));

					// Restore the history in the scrollview
					for (String s : generatedItems) {
						addItemToScrollView(s);
					}

					// The badge shows the count alone with throw-in, or count over total without
					// it, e.g. "3/10".
					if (withThrowIn) {
						badgeNbItems.setText(String.valueOf(generatedItems.size()));
					} else {
						badgeNbItems.setText(String.valueOf(generatedItems.size()) + "/" + dliList.size());
					}
				} else {
					onRestoreClear = false;
					clearHistory(false);
				}
			} else {
				// The history was just cleared in onStart, so the no-item panel stays until
				// LoadDLItemsTask shows a new draw.
				toggleVisibilityRandomItem(false);
			}
		} else {
			clearHistory(true);
			clearHistory = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Process Up navigation
			onBackPressed();
			break;
		case R.id.menu_reload_drawing_lots:
			// Generate another random item
			displayGenerateRandomItem();
			break;
		case R.id.menu_clear_history_drawing_lots:
			// Clear all result
			clearHistory(true);
			break;
		case R.id.menu_copy_drawing_lots:
			// Copy to clipboard
			copyToClipBoard();
			break;
		case R.id.menu_help_drawing_lots:
			// Show help
			showDialog(1);
			break;
		case R.id.menu_settings_drawing_lots:
			// Show preferences
			startActivity(new Intent(this, PreferencesRandomDrawingLotsActivity.class));
			break;
		default:
			// Items this screen does not handle go to RandomActivity.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Returns null when dliList is empty or when the pool is exhausted. In the exhausted case, the
	 * pool is refilled and clearHistory(true) makes the next draw itself, so the caller records
	 * nothing twice. Example with 3 items: the fourth call refills 3, clears the history and draws
	 * one, leaving 2. If the history was already empty, clearHistory does nothing and no draw
	 * follows.
	 */
	public String generateRandomItem() {
		String itemName = null;
		int randomInt;
		if (!dliList.isEmpty()) {
			if (withThrowIn) {// Throw in
				// Math.random() is in [0, 1), so with 5 items the truncated index is 0 to 4.
				randomInt = (int) (Math.random() * dliList.size());
				currentDLI = dliList.get(randomInt);
			} else {// Avoid repetition
				if (dliRemainingList.isEmpty()) {
					// Restore the full list
					refillRemainingList();
					// Clear history
					clearHistory(true);
					return itemName;
				} else {
					randomInt = (int) (Math.random() * dliRemainingList.size());
					currentDLI = dliRemainingList.get(randomInt);
					// Remove the current item
					dliRemainingList.remove(randomInt);
				}
			}
			itemName = currentDLI.getName();
		}
		return itemName;
	}

	public void displayGenerateRandomItem() {
		// Only a non-null name is recorded, so the null returned after a pool refill adds nothing.
		String randomItem = generateRandomItem();
		if (randomItem != null) {
			generatedItems.add(randomItem);
			textViewRandomItem.setText(randomItem);
			addItemToScrollView(randomItem);
			if (withThrowIn) {
				badgeNbItems.setText(String.valueOf(generatedItems.size()));
			} else {
				badgeNbItems.setText(String.valueOf(generatedItems.size()) + "/" + dliList.size());
			}
		}
	}

	/** 
	 * Add item to the bottom scrollview.
	 * @param newRandomItem the item to add to previous generated items.
	 */
	public void addItemToScrollView(String newRandomItem) {
		TextView tv = new TextView(this);
		tv.setText(newRandomItem);
		tv.setTextAppearance(getApplicationContext(), R.style.lastRandomItem);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setPadding(paddingBetweenTextView_in_px, 0, paddingBetweenTextView_in_px, 0);
		// One TextView is appended per call, so the strip follows generatedItems in order.
		linearLayoutLastRandomItems.addView(tv);

		// Scroll to the last item
		horizontalScrollView.postDelayed(new Runnable() {
			public void run() {
				horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 300L);
	}

	/**
	 * Does nothing on an empty history, even when generateNewItem is true.
	 */
	protected void clearHistory(Boolean generateNewItem) {
		if (!generatedItems.isEmpty()) {
			generatedItems.clear();
			badgeNbItems.setText("");
			// Empty horizontal scrollview
			linearLayoutLastRandomItems.removeAllViews();
			Toast.makeText(getApplicationContext(), R.string.history_clear, Toast.LENGTH_SHORT).show();
			if (generateNewItem) {
				displayGenerateRandomItem();
			}
		}
	}

	protected void copyToClipBoard() {
		// Nothing is copied before the first draw.
		if (currentDLI != null)
			copyToClipBoard(currentDLI.getName());
	}

	/**
	 * Lets another screen ask for the spinner to be reloaded on this screen's next onStart.
	 */
	public static void reloadDLSpinner() {
		reloadDLSpinner = true;
	}

	public void setSpinnerSelectedItem() {
		// Matches by id; if no entry has selectedDLId, nothing is selected and no listener is
		// attached.
		for (int i = 0; i < drawingLotsAdaptater.getCount(); i++) {
			if (drawingLotsAdaptater.getItem(i).getId() == selectedDLId) {
				spinnerDrawingLots.setSelection(i, false);
				setDLSpinnerListener();
				break;
			}
		}
	}

	public void setDLSpinnerListener() {
		spinnerDrawingLots.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedDLId = drawingLotsAdaptater.getItem(position).getId();
				// The choice is saved to the preference so that onStart and the manage button read
				// the same id; the history is cleared without a draw because LoadDLItemsTask draws
				// after loading.
				preferences.edit().putInt("PREF_DRAWING_LOTS_SELECTED", selectedDLId).commit();

				clearHistory(false);

				// Reload items.
				loadDLItemsTask = new LoadDLItemsTask();
				loadDLItemsTask.execute();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	public void toggleRandomLayoutVisibility(Boolean display) {
		// Switches between the spinner and draw area and the panel shown when no list exists.
		if (display) {
			spinnerDLContainer.setVisibility(View.VISIBLE);
			getRandomLayout().setVisibility(View.VISIBLE);
			textViewHeaderNoList.setVisibility(View.GONE);
			layoutNoDrawingLotsList.setVisibility(View.GONE);
		} else {
			spinnerDLContainer.setVisibility(View.GONE);
			getRandomLayout().setVisibility(View.GONE);
			textViewHeaderNoList.setVisibility(View.VISIBLE);
			layoutNoDrawingLotsList.setVisibility(View.VISIBLE);
		}
	}

	public void toggleVisibilityRandomItem(Boolean display) {
		if (display) {
			textViewRandomItem.setVisibility(View.VISIBLE);
			layoutNoItem.setVisibility(View.GONE);
		} else {
			textViewRandomItem.setVisibility(View.GONE);
			layoutNoItem.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refill the remaining list. 
	 */
	public void refillRemainingList() {
		// Copies the references from dliList, so both lists hold the same item objects and a new
		// round starts with every active item.
		dliRemainingList.clear();
		for (DrawingLotsItem dli : dliList) {
			dliRemainingList.add(dli);
		}
	}

	/**
	 * Reads every list in the background; the DAO is created in the constructor, which runs on the
	 * calling thread.
	 */
	class PopulateDLSpinnerTask extends AsyncTask<Void, Void, ArrayList<DrawingLots>> {

		final DrawingLotsDAOSQL drawingLotsDAOSQL;

		PopulateDLSpinnerTask() {
			drawingLotsDAOSQL = new DrawingLotsDAOSQL(getApplicationContext());
		}

		@Override
		protected ArrayList<DrawingLots> doInBackground(Void... params) {
			drawingLotsDAOSQL.open();
			ArrayList<DrawingLots> list = drawingLotsDAOSQL.getAll(null, null, null);
			drawingLotsDAOSQL.close();
			return list;
		}

		@Override
		protected void onPostExecute(final ArrayList<DrawingLots> list) {

			// Empties dlList and the adapter, then fills dlList directly; the adapter sees the new
			// entries after notifyDataSetChanged, and a null result leaves the spinner empty.
			dlList.clear();
			drawingLotsAdaptater.clear();
			if (list != null) {
				for (DrawingLots dl : list) {
					dlList.add(dl);
				}
				drawingLotsAdaptater.notifyDataSetChanged();
			}

			// Reselects the stored list after the reload and attaches the listener.
			setSpinnerSelectedItem();
		}
	}

	class LoadDLItemsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			drawingLotsItemDAOSQL.open();
			// Replaces dliList with the selected list's active items and refills the pool, so each
			// load starts a new round.
			dliList = drawingLotsItemDAOSQL.getActiveFromDrawingLots(selectedDLId);
			refillRemainingList();
			drawingLotsItemDAOSQL.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A non-empty list is shown and gets its first draw; an empty one shows the no-item
			// panel.
			if (!dliList.isEmpty()) {
				toggleVisibilityRandomItem(true);
				displayGenerateRandomItem();
			} else {
				toggleVisibilityRandomItem(false);
			}
		}
	}
}
