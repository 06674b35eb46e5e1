package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.adaptater.DrawingLotsItemsListAdaptater;
import com.norvino.randomizer.dao.impl.DrawingLotsDAOSQL;
import com.norvino.randomizer.dao.impl.DrawingLotsItemDAOSQL;
import com.norvino.randomizer.entity.DrawingLots;
import com.norvino.randomizer.entity.DrawingLotsItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each Drawing Lots has several items for randomization presented in a list.
 * This activity allows to:
 * - Know the total number of items
 * - Knew the number of disabled items
 * - Enabled or disabled the item
 * - Add a new item thanks to the field at the top of the view (let your finger stay pressed for more info)
 * - Update an item by clicking the option menu and by choosing modify
 * - Delete an item by clicking the option menu and by choosing delete
 * - Sorting the items
 * - Enabled all disabled items at once
 *
 */
public class DrawingLotsItemsListActivity extends ListActivity implements
		AbsListView.OnScrollListener {
	
	private RelativeLayout layoutDrawingLotsItemsListContainer;
	private LinearLayout layoutNoDrawingLotsItemsList;
	private ListView listView;
	private TextView textViewNbDrawingLotsItems;
	
	// Save/Update Drawing Lots
	private EditText editTextItemName;
	private ImageButton btnSaveItem;
	private Button btnCancelUpdateItem;
	
	// Preferences
	private SharedPreferences preferences;
	private Resources res;
	
	// Information
	private DrawingLots drawingLots;
	private int nbItems;
	private int nbDisabledItems;
	
	// Database access
	private DrawingLotsItemDAOSQL drawingLotsItemDAOSQL;
	
	// Number of rows loaded at a time during the loading
	private final int LIST_LIMIT = 50; 
	
	// Load items asynchronously, put 50 by 50 items in this list
	private final ArrayList<DrawingLotsItem> drawingLotsItemsList = new ArrayList<DrawingLotsItem>();
	private DrawingLotsItemsListAdaptater drawingLotsItemsAdaptater;
	private int offset = 0; // Offset for SQL

	// Asynchronous Task for loading items
	private LoadItemsTask asyncTask = null;
	private View footerListView;
	
	// Bottom of the list is reach
	private boolean bottomIsReach = false;
	
	// Flag to know if the data loading is in progress
	private boolean isLoadingLists = false;
	
	// Flag list change to clear it and get always the last data sorted on when a action is made
	private boolean adapterHasChange = false;
	
	// To know if this DrawingList Item is update
	private DrawingLotsItem currentDli = null;

	String order_column = "name";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawinglots_items_list);

		res = getResources();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		layoutDrawingLotsItemsListContainer = (RelativeLayout) findViewById(R.id.layoutDrawingLotsItemsListContainer);
		layoutNoDrawingLotsItemsList = (LinearLayout) findViewById(R.id.layoutNoDrawingLotsItemsList);
		listView = (ListView) findViewById(android.R.id.list);
		textViewNbDrawingLotsItems = (TextView) findViewById(R.id.textViewNbDrawingLotsItems);
		editTextItemName = (EditText) findViewById(R.id.editTextItemName);
		btnSaveItem = (ImageButton) findViewById(R.id.btnSaveItem);
		btnCancelUpdateItem = (Button) findViewById(R.id.btnCancelUpdateItem);
		
		// The saved sort column, "name" by default, is passed to the DAO on every page load and
		// must be one of the drawingLotsItemsSortByValues entries.
		order_column = preferences.getString("PREF_DRAWING_LOTS_ITEMS_ORDER_COLUMN", order_column);
		
		drawingLotsItemDAOSQL = new DrawingLotsItemDAOSQL(this);

		Intent intent = getIntent();
		if(intent != null) {	
			// Get the activated list, read again by its id so that a recreated screen counts what
			// the database holds, not what the intent held when it was first opened.
			DrawingLotsDAOSQL drawingLotsDAOSQL = new DrawingLotsDAOSQL(this);
			drawingLotsDAOSQL.open();
			drawingLots = drawingLotsDAOSQL.getById(((DrawingLots) intent.getSerializableExtra(DrawingLotsListActivity.KEY_LIST)).getId());
			drawingLotsDAOSQL.close();
			nbItems = drawingLots.getNbItems();
			// nbItems and nbDisabledItems are kept in step by hand after every add, delete or
			// toggle. The list only holds the pages loaded so far, so it cannot be counted for
			// this.
			nbDisabledItems = nbItems - drawingLots.getNbActiveItems();

			// Set Title and Subtitle
			if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
				ActionBar ab = getActionBar();
				ab.setTitle(drawingLots.getName());
				ab.setSubtitle(drawingLots.getDescription());
			}
		}
		
		// Set maximum limit
		editTextItemName.setFilters(new InputFilter[] { 
				new InputFilter.LengthFilter(50) 
			} );
		editTextItemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		      boolean handled = false;  
		      // The keyboard's Done action submits the form exactly as the save button does.
		      if (actionId == EditorInfo.IME_ACTION_DONE) {
		    	  submitFormSaveItem(currentDli);
		        handled = true;  
		      }  
		      return handled;  
		    }  
		});
		
		btnSaveItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFormSaveItem(currentDli);
			}
		});
		btnSaveItem.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				final Toast cheatSheet = Toast.makeText(getBaseContext(), R.string.action_save, Toast.LENGTH_SHORT);
				
			    // Below API 11 there is no action bar, so the hint sits in the top right corner
			    // without an offset.
			    if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.HONEYCOMB)
			    	cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
			    else
			    	cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, getActionBar().getHeight(), getActionBar().getHeight() * 2);
			    
			    cheatSheet.show();
			    return true;
			}
		});
		
		btnCancelUpdateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleUpdateMode(null);
			}
		});
		
		// Add the bottom of this listing
		footerListView = getLayoutInflater().inflate(R.layout.list_footer_load, null);
		// The footer is added before setAdapter, and false keeps the loading row from being
		// selectable or clickable.
		listView.addFooterView(footerListView, null, false);
		
		drawingLotsItemsAdaptater = new DrawingLotsItemsListAdaptater(this,
				R.layout.list_item_drawinglots_items, drawingLotsItemsList);

		listView.setAdapter(drawingLotsItemsAdaptater);
		          
		listView.setOnScrollListener(this);
		
		// Add on context menu
		registerForContextMenu(listView);
		
		// Update UI
		updateList();
		
		// Load items in the list
		asyncTask = new LoadItemsTask();
		asyncTask.execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	public void onPause() {
		// Passing 0 for both animations removes the transition when the activity is left.
		super.onPause();
		// Disable the transition animation
		overridePendingTransition(0, 0);
	}

	/**
	 * Enabled/Disabled Item
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {

	    super.onListItemClick(lv, v, position, id);
	    
	    // Get item
	    DrawingLotsItem dli = (DrawingLotsItem) lv.getItemAtPosition(position);
	    
	    // Prevent to disable too much items!
	    if(nbDisabledItems >= nbItems - 2 && dli.isActive()) {
	    	// Reached when disabling this active item would leave fewer than two active items.
	    	// With 5 items and 3 disabled, 3 >= 5 - 2, so the last two active items stay active.
	    	// Enabling an item is never blocked.
	    	Toast.makeText(getApplicationContext(), R.string.e_min_item_disabled, Toast.LENGTH_SHORT).show();   
	    } else {
	    	// Change state
		    if(dli.isActive())
		    	dli.setActive(false);
		    else 
		    	dli.setActive(true);
		    
		    // Update the item in database
		    drawingLotsItemDAOSQL.open();
		    boolean isUpdate = drawingLotsItemDAOSQL.update(dli);
			drawingLotsItemDAOSQL.close();
		    
		    if(isUpdate) {
		    	if(dli.isActive()) {
		    		Toast.makeText(getApplicationContext(), R.string.i_item_enabled, Toast.LENGTH_SHORT).show();
		    		
		    		nbDisabledItems -- ;
		    		// Count the drawing lots' active items again
		    		drawingLots.setNbActiveItems(nbItems - nbDisabledItems);
		    	}
		    	else {
		    		Toast.makeText(getApplicationContext(), R.string.i_item_disabled, Toast.LENGTH_SHORT).show();
		    		
		    		nbDisabledItems ++;
		    	}
		    	// Update history in Random
		    	clearHistoryRandomDLActivity();
		    	
		    	// Update the view
		    	updateList();
		    }
	    }
	}
	
	/**
	 *  Contextual Action Bars 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int position = info.position;
	    
	    DrawingLotsItem dli = (DrawingLotsItem) listView.getItemAtPosition(position);
	    
	    menu.setHeaderTitle(dli.getName());
	    getMenuInflater().inflate(R.menu.context_list_item_drawing_lots_item, menu);
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean result = true;
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int position = info.position;
	    
	    DrawingLotsItem dli = (DrawingLotsItem) listView.getItemAtPosition(position);
	    
	    switch (item.getItemId()) {
	    	case android.R.id.edit:
	    		toggleUpdateMode(dli);
	    		break;
	        case R.id.menu_delete:
	            deleteItem(dli);
	            break;
	        default:
	            result = super.onContextItemSelected(item);
	    }

	    return result;
	}

	/**
	 * Activity Summary Action Bars 
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_drawing_lots_list_items, menu);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);	
		}
		
		// On API levels below 11 the item is left enabled, because updateList does not refresh the
		// menu there.
		if(nbDisabledItems == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			menu.findItem(R.id.menu_enable_all_items).setEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_sort_by:
			dialogSortBy();
			break;
		case R.id.menu_enable_all_items:
			enableAllItems();
			break;
		case R.id.menu_help_drawing_lots_item:
			dialogHelp();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	
	/**
	 * Load all items contentented in the list with the same ID
	 */
	class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<DrawingLotsItem>> {

		@Override
		protected ArrayList<DrawingLotsItem> doInBackground(Void... params) {
			ArrayList<DrawingLotsItem> list = null;
			
			// The offset grows by LIST_LIMIT whatever the query returned. With nbItems = 120,
			// pages start at 0, 50 and 100. A fourth run returns null and adds nothing.
			if(nbItems > offset) {
				// Start loading
				isLoadingLists = true;
				
				// Get the 50 next items
				drawingLotsItemDAOSQL.open();
				list = drawingLotsItemDAOSQL.getFromDrawingLots(drawingLots.getId(), offset, LIST_LIMIT, order_column);
				drawingLotsItemDAOSQL.close();

				// Update offset (new start point)
				offset = offset + LIST_LIMIT;
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<DrawingLotsItem> list) {
			// Add the following items to the list
			if(list != null) {
				for (DrawingLotsItem dli : list) {
					drawingLotsItemsList.add(dli);
				}
				
				drawingLotsItemsAdaptater.notifyDataSetChanged();
			}
			
			// End loading
			isLoadingLists = false;

			// If complete list is loaded remove the scroll and the "loading" text bottom
			if(drawingLotsItemsAdaptater.getCount() == nbItems) { 
				bottomIsReach = true;
				
				listView.setOnScrollListener(null);
				listView.removeFooterView(footerListView);
			}
		}
	}
	
	/**
	 * Scrolling automatically loads the next list of items
	 */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
	  	
      // totalItemCount includes the footer row, so this sum reaches it only when the footer is on
      // screen. A new page starts only after the previous task has finished.
      int items = firstVisibleItem + visibleItemCount;

      if(items == totalItemCount && !isLoadingLists && (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
    	  // After an add or delete, the list is emptied and offset goes back to 0. The next page
    	  // then starts from the first row in the current database order, not from an offset
    	  // counted before the insert or delete.
    	  if(adapterHasChange)
    		  clearTheList();
    	  
    	  asyncTask = new LoadItemsTask();
    	  asyncTask.execute();
      }
  }
 
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	
	/**
	 * Update item
	 * 
	 * @param dli
	 */
	public void toggleUpdateMode(DrawingLotsItem dli) {
		// A null argument leaves update mode, so later saves create new items instead of renaming
		// currentDli.
		if(dli != null) {
			// Update mode activated
			btnCancelUpdateItem.setVisibility(View.VISIBLE);
			
			currentDli = dli;
			
			editTextItemName.setHint("Update");
			editTextItemName.setText(dli.getName());
		} else {
			// Update mode deactivated
			btnCancelUpdateItem.setVisibility(View.GONE);
			
			currentDli = null;
			
			editTextItemName.setHint(R.string.new_item);
			editTextItemName.setText("");
		}
	}
	
	/**
	 * Clear the list, when the data need to be reloading 
	 */
	public void clearTheList() {
		// Callers must start a new LoadItemsTask afterwards; otherwise the list stays empty until
		// the next scroll reaches the footer.
		adapterHasChange = false;
		
		drawingLotsItemsList.clear();
		drawingLotsItemsAdaptater.notifyDataSetChanged();
		
		offset = 0;
	}
	
	public void clearHistoryRandomDLActivity() {
		// Clear history if necessary
		int selectedDLId = preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0);
		// The Random screen's history is flagged for clearing only when this drawing lots is the
		// selected one. When the preference is missing, the id is compared with 0.
		if(drawingLots.getId() == selectedDLId)
			RandomActivity.clearHistory = true;
	}

	/**
	 * Save/Update Drawing Lots Item
	 * 
	 * @param dli
	 */
	public void submitFormSaveItem(DrawingLotsItem dli) {
		// A null item means create; otherwise the given item is renamed in place.
		boolean create =  false;	
		if(dli == null) { 
			dli = new DrawingLotsItem(); 	
			create = true; 
		}
		
		String itemName = editTextItemName.getText().toString();
		// A blank or whitespace-only name is refused and the field is emptied. Any other name is
		// stored untrimmed, and the length filter in onCreate caps it at 50 characters.
		if(itemName.trim().equals("")) {
			Toast.makeText(getApplicationContext(), R.string.e_item_name_empty, Toast.LENGTH_SHORT).show();
			editTextItemName.setText("");
		} else {
			dli.setName(itemName);
			
			if(create) {
				dli.setActive(true);
				if(addItem(dli)) {
					editTextItemName.setText("");
				}
				
			}
			else if(updateItem(dli)) editTextItemName.setText("");		
		}
	}
	
	/**
	 * Add a Drawing Lots Item
	 * 
	 * @param dli
	 * @return item added or not
	 */
	public boolean addItem(DrawingLotsItem dli) { 
		boolean isAdd = true;
		
		// Save
		dli.setDrawingLotsId(drawingLots.getId()); // FK
		drawingLotsItemDAOSQL.open();
		int id = drawingLotsItemDAOSQL.save(dli);
		drawingLotsItemDAOSQL.close();
		
		// The DAO returns -1 when the insert failed. The item is then neither listed nor counted.
		if (id != -1) {
			dli.setId(id);
			// The new item goes to the top of the loaded list whatever order_column is.
			// adapterHasChange makes the next scroll-triggered load rebuild the list in sorted
			// order.
			drawingLotsItemsList.add(0, dli);
			
			nbItems ++;
			adapterHasChange = true;
			
			// Update number of items
			updateList();
			listView.setSelection(0);
				
			Toast t = Toast.makeText(getApplicationContext(), R.string.i_item_saved, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			
			clearHistoryRandomDLActivity();
				
		} else {
			Toast.makeText(getApplicationContext(), R.string.e_item_save, Toast.LENGTH_SHORT).show();
			isAdd = false;
		}
		
		return isAdd;
	}

	/**
	 * Update an item of the list
	 * 
	 * @param dli
	 * @return isUpdated
	 */
	public boolean updateItem(DrawingLotsItem dli) { 
		boolean isUpdated = false;
		
		// Update Drawing Lots Item in Database
		drawingLotsItemDAOSQL.open();
		isUpdated = drawingLotsItemDAOSQL.update(dli);
		drawingLotsItemDAOSQL.close();
		
		// Update the user list
		if(isUpdated) {
			// Update number of items active
			updateList();
			
			// Tell users that dl is update
			Toast.makeText(getApplicationContext(), R.string.i_item_saved, Toast.LENGTH_SHORT).show();
			
			// Disable update mode
			toggleUpdateMode(null);
			
			// Update history
			clearHistoryRandomDLActivity();
			
		} else Toast.makeText(getApplicationContext(), R.string.e_item_save, Toast.LENGTH_SHORT).show();

		return isUpdated;
	}
	
	/**
	 * Delete a Drawing Lots Item
	 * 
	 * @param dli
	 * @return delete
	 */
	public boolean deleteItem(DrawingLotsItem dli) {
		boolean delete = false;
		
		// Same floor as in onListItemClick, except that deleting an active item is allowed when
		// nothing is disabled. With 2 items and 0 disabled, 0 >= 0 holds, but nbDisabledItems > 0
		// fails, so the delete goes ahead.
		if(nbDisabledItems >= nbItems - 2 && dli.isActive() && nbDisabledItems > 0) {
			Toast.makeText(getApplicationContext(), R.string.e_min_item_disabled, Toast.LENGTH_SHORT).show();
		} else {
			// Delete from the database
			drawingLotsItemDAOSQL.open();
			delete = drawingLotsItemDAOSQL.delete(dli);
			drawingLotsItemDAOSQL.close();
			
			if(delete) {
				// Delete from the list && Update
				drawingLotsItemsList.remove(dli);
				
				nbItems --;
				// Only an inactive item lowers the disabled count, so nbItems - nbDisabledItems
				// stays the number of active items.
				if(!dli.isActive()) nbDisabledItems --;
				adapterHasChange = true;
				updateList();
				
				Toast.makeText(getApplicationContext(), R.string.i_item_deleted, Toast.LENGTH_SHORT).show();
				
				// Update history
				clearHistoryRandomDLActivity();
				
			} else Toast.makeText(getApplicationContext(), R.string.e_item_delete, Toast.LENGTH_SHORT).show();
			
		}
		return delete;
	}
	
	/**
	 * Enabled all Drawing Lots Items of a Drawing Lots
	 */
	public void enableAllItems() {
		drawingLotsItemDAOSQL.open();
		int updatedItems = drawingLotsItemDAOSQL.enableAll(drawingLots.getId());
		drawingLotsItemDAOSQL.close();
		
		// Nothing in the UI changes when no row was updated. Only loaded items are flipped in
		// memory; pages loaded later come from the database already enabled.
		if(updatedItems > 0) {
			// Update drawing lots items on the list
			for (DrawingLotsItem dli : drawingLotsItemsList)
				dli.setActive(true);
			drawingLotsItemsAdaptater.notifyDataSetChanged();
			
			// Update number of enable drawing lots items
			nbDisabledItems = 0;
			// Keeps the in-memory DrawingLots consistent with the database, where every item is
			// now active.
			drawingLots.setNbActiveItems(nbItems);
			updateList();
			
			// Update history in Random
	    	clearHistoryRandomDLActivity();
			
			Toast.makeText(getApplicationContext(), 
					res.getQuantityString(R.plurals.number_of_enabled_items, updatedItems, updatedItems), 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Update GUI
	 */
	@SuppressLint("NewApi")
	public void updateList() {
		// With no items, only the empty-state layout is shown and the counter text is not updated.
		if(nbItems > 0) {
			layoutDrawingLotsItemsListContainer.setVisibility(View.VISIBLE);
			layoutNoDrawingLotsItemsList.setVisibility(View.GONE);
			
			String s = res.getQuantityString(R.plurals.number_of_items, nbItems, nbItems);
			if(nbDisabledItems > 0) {
				s += " (";
				s += res.getQuantityString(R.plurals.number_of_disabled_items, nbDisabledItems, nbDisabledItems);
				s += ")";
			}
			
			// Rebuilds the options menu so onCreateOptionsMenu re-evaluates whether "enable all"
			// stays enabled after the disabled count changes.
			if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) 
				invalidateOptionsMenu();
			
			// The plural strings are passed through Html.fromHtml, so any markup in them is
			// rendered, not shown as text.
			textViewNbDrawingLotsItems.setText(Html.fromHtml(s));
			
			drawingLotsItemsAdaptater.notifyDataSetChanged();
		} else {
			layoutDrawingLotsItemsListContainer.setVisibility(View.GONE);
			layoutNoDrawingLotsItemsList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Alert Dialog Sort by
	 */
	protected void dialogSortBy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final String[] drawingLotsSortByValues = res.getStringArray(R.array.drawingLotsItemsSortByValues);
		// Gives -1 when the stored column is not among the values, and the dialog then opens with
		// nothing checked.
		int selectedItem = Arrays.asList(drawingLotsSortByValues).indexOf(order_column);
		
		builder.setTitle(R.string.action_sort_by)
			.setIcon(R.drawable.ic_dialog_sort_by)
			.setSingleChoiceItems(R.array.drawingLotsItemsSortBy, selectedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					order_column = drawingLotsSortByValues[which];
					preferences.edit().putString("PREF_DRAWING_LOTS_ITEMS_ORDER_COLUMN", order_column).commit();
					
					// The new order is saved at once. The list is only cleared and reloaded here
					// when no load is running. Otherwise the new order takes effect on the next
					// reload.
					if(asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
						clearTheList();
						
						// Undoes what onPostExecute removed once the whole list was loaded.
						// Without this, no further page would load after the reset.
						if(bottomIsReach) {
							bottomIsReach = false;
							listView.addFooterView(footerListView, null, false);
							listView.setOnScrollListener(DrawingLotsItemsListActivity.this);
						}

						dialog.dismiss();
						
						asyncTask = new LoadItemsTask();
						asyncTask.execute();
					} else {
						dialog.dismiss();
					}
				}
			})
		 	.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
		
		AlertDialog dialogSortBy = builder.create();
		dialogSortBy.show();
	}
	
	/**
	 * Alert Dialog Help
	 */
	protected void dialogHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View dialogTricksView = getLayoutInflater().inflate(R.layout.dialog_tricks_tips_drawing_lots_item_list, null);

		builder.setTitle(R.string.tricks)
			.setIcon(R.drawable.ic_dialog_info)
			.setView(dialogTricksView)	
			.setPositiveButton(R.string.got_it, null)
			.setNeutralButton(R.string.need_help, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
					intent.putExtra(FeedbackActivity.FEEDBACK_TYPE, "help");
					startActivity(intent);
				}
		});

		AlertDialog dialogTricks = builder.create();
		dialogTricks.show();
	}


}
