/*
 * Shows the saved drawing lots lists in a paged ListView, fetching them from the SQL DAO in pages
 * of 25 through LoadListTask, which runs once at startup and again whenever scrolling shows the
 * last row. The create, edit, delete and "use it" actions write through the DAO first. They then
 * update the in-memory list, the nbLists count and the selected-list preference, and call
 * updateList to refresh the count text and switch between the list and the empty layout.
 * LoadListTask and the UI callbacks share offset, nbLists, isLoadingLists, bottomIsReach and
 * adapterHasChange. Once every row is loaded, the loading footer and the scroll listener are
 * removed, and they are put back only when a new sort restarts paging. The sort column chosen in a
 * dialog is saved in preferences and read back in onCreate.
 */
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.adaptater.DrawingLotsListAdaptater;
import com.norvino.randomizer.dao.DrawingLotsDAO;
import com.norvino.randomizer.dao.impl.DrawingLotsDAOSQL;
import com.norvino.randomizer.entity.DrawingLots;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is its own scroll listener, so onScroll can start the next page load without a
 * separate listener object.
 */
public class DrawingLotsListActivity extends ListActivity implements AbsListView.OnScrollListener {
	
	/* ----- Constants ----- */
	
	/** key to store the custom drawing lots for the selected from the list */
	final static String KEY_LIST = "KEY_LIST";
	
	/* ----- Variables ----- */
	
	private View footerListView;
	private RelativeLayout layoutDrawingLotsListContainer;
	private LinearLayout layoutNoDrawingLotsList;
	private Button btnCreateList;
	
	private ListView drawingLotsListView;
	private TextView textViewNbDrawingLotsList;
	
	private Resources res;
	private SharedPreferences preferences;
	private DrawingLotsListAdaptater drawingLotsAdaptater;
	/**
	 * Position of the last clicked row, which onRestart uses to reload that entry after the item
	 * screen closes; it stays 0 until a row is clicked.
	 */
	private int positionCurrentDrawingLots;
	
	/**
	 * Page size: each LoadListTask run asks the DAO for at most this many rows and then moves
	 * offset forward by the same amount.
	 */
	private final int LIST_LIMIT = 25;
	/**
	 * Backing list shared with the adapter; every change to it is followed by notifyDataSetChanged
	 * so the ListView redraws.
	 */
	private final ArrayList<DrawingLots> drawingLotsList;
	/**
	 * Total number of lists in the database, read once in onCreate and then kept in step by
	 * addItem and deleteItem; paging stops when the adapter holds this many rows.
	 */
	private int nbLists;
	/**
	 * Row offset passed to getAll for the next page; clearTheList resets it to 0.
	 */
	private int offset;
	private LoadListTask asyncTask;
	/**
	 * Set while a background query is running so that onScroll does not start a second one.
	 */
	private boolean isLoadingLists;
	/**
	 * True once the footer and the scroll listener have been removed because every row is loaded.
	 */
	private boolean bottomIsReach;
	/**
	 * Set after an insert at the top or a removal, because the loaded rows then no longer line up
	 * with offset-based paging; the next bottom-of-list load clears everything and starts again
	 * from offset 0.
	 */
	private boolean adapterHasChange;
	
	private DrawingLotsDAOSQL drawingLotsDAOSQL;
	
	/** SQL column in which to order the results */
    String order_column;
    
    /* ----- Constructor ----- */
    
	/**
	 * Constructor, initialize some variables
	 */
	public DrawingLotsListActivity() {
		drawingLotsList = new ArrayList<DrawingLots>();
		offset = 0;
		asyncTask = null;
		isLoadingLists = false;
		bottomIsReach = false;
		adapterHasChange = false;
		// Default sort column, replaced in onCreate by the saved preference if there is one.
		order_column = "id";
	}
	
	/* ----- Overrides methods ----- */
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawinglots_list);
		
		// ressources
		res = getResources();
		// Preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Widgets
		layoutDrawingLotsListContainer = (RelativeLayout) findViewById(R.id.layoutDrawingLotsListContainer);
		layoutNoDrawingLotsList = (LinearLayout) findViewById(R.id.layoutNoDrawingLotsList);
		drawingLotsListView = (ListView) findViewById(android.R.id.list);
		textViewNbDrawingLotsList = (TextView) findViewById(R.id.textViewNbDrawingLots);
		btnCreateList = (Button) findViewById(R.id.btnCreateList);
		
		order_column = preferences.getString("PREF_DRAWING_LOTS_ORDER_COLUMN", order_column);
		
		btnCreateList.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialogSaveDrawingList(null);
			}
		});
		
		drawingLotsDAOSQL = new DrawingLotsDAOSQL(this);
        drawingLotsDAOSQL.open();
        // The total is read on the UI thread before any page loads, so LoadListTask knows when to
        // stop and updateList can choose a layout right away.
        nbLists = drawingLotsDAOSQL.getCount();
        drawingLotsDAOSQL.close();
		
		// The footer is inflated once and kept in a field so the same view can be removed when
		// loading ends and added again after a re-sort.
		footerListView = getLayoutInflater().inflate(R.layout.list_footer_load, null);
		// Adds the footer layout when we reach the bottom
		drawingLotsListView.addFooterView(footerListView, null, false);		
        
        // Link the custom adapter to drawing lots list items 
		drawingLotsAdaptater = new DrawingLotsListAdaptater(this, R.layout.list_item_drawinglots, drawingLotsList);
		drawingLotsListView.setAdapter(drawingLotsAdaptater);
        
		drawingLotsListView.setOnScrollListener(this);
		registerForContextMenu(drawingLotsListView);
		
		// Called before any rows arrive: the layout choice and the count text depend only on
		// nbLists, not on what has been loaded.
		updateList();
		
		// Loads the first page; later pages come from onScroll.
		asyncTask = new LoadListTask();
		asyncTask.execute();
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		DrawingLots drawingLots;
		// Reloads the row last opened, because the item screen may have changed it. The existing
		// object is updated in place through cloneWith, so the instance held by drawingLotsList is
		// the one refreshed.
		drawingLots = (DrawingLots) drawingLotsListView.getItemAtPosition(positionCurrentDrawingLots);
		if (drawingLots != null) {
			// reload the drawing lots from database
			drawingLotsDAOSQL.open();
			DrawingLots freshDrawingLots = drawingLotsDAOSQL.getById(drawingLots.getId());
			drawingLotsDAOSQL.close();
			drawingLots.cloneWith(freshDrawingLots);
			updateList();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);
		
		DrawingLots dl = (DrawingLots) lv.getItemAtPosition(position);
		
		// Remembered so onRestart can refresh this row when the user comes back.
		positionCurrentDrawingLots = position;
		
		Intent intent = new Intent(getApplicationContext(), DrawingLotsItemsListActivity.class);
		// send data to next activity
		intent.putExtra(DrawingLotsListActivity.KEY_LIST, dl);
		// no transition animation
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The ListView has only a footer and no header, so the menu position maps directly to the
		// row returned by getItemAtPosition.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int position = info.position;
	    DrawingLots dl = (DrawingLots) drawingLotsListView.getItemAtPosition(position);
	    menu.setHeaderTitle(dl.getName());
		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_list_item_drawing_lots, menu);
	    
	    // Hides "use it" for the list that is already selected; the preference defaults to 0 when
	    // nothing has been selected yet.
	    if (dl.getId() == preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0)) {
	    	MenuItem item = menu.findItem(R.id.menu_useit);
	    	item.setVisible(false);
	    }
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int position = info.position;
	    DrawingLots dl = (DrawingLots) drawingLotsListView.getItemAtPosition(position);
		
	    switch (item.getItemId()) {
	    	// Edit item
	    	case android.R.id.edit:
	    		dialogSaveDrawingList(dl);
	    		return true;
    	
	    	// Delete item
	    	case R.id.menu_delete:
	    		dialogDeleteDrawingList(dl);
	    		return true;
	    		
	    	case R.id.menu_useit:	    		
	    		// Saves the new selection, redraws the rows and reloads the spinner in
	    		// RandomDrawingLotsActivity through its static method.
	    		preferences.edit().putInt("PREF_DRAWING_LOTS_SELECTED", dl.getId()).commit();
	    		drawingLotsAdaptater.notifyDataSetChanged();
	    		RandomDrawingLotsActivity.reloadDLSpinner();
	    		Toast.makeText(getApplicationContext(), R.string.i_list_selected, Toast.LENGTH_SHORT).show();
	    		return true;
    		
	    	default:
	    		return super.onContextItemSelected(item);
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_drawing_lots_list, menu);
		
		// The action bar only exists from Honeycomb on, so the Up arrow is enabled only there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			
			case android.R.id.home:
				// Up navigation is handled the same way as the back button.
				onBackPressed();
				return true;
		
			case R.id.menu_create_list:
				dialogSaveDrawingList(null);
				return true;
		
    		case R.id.menu_sort_by:
    			dialogSortBy();
    			return true;
		
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Index just past the last visible row. For example, first=10, visible=6, total=16 gives
		// 16 == 16, so the bottom (the footer row) is showing and a load starts if no task is
		// still running.
		int loadedItems = firstVisibleItem + visibleItemCount;
		// Detect if we reach the bottom of the list
		if (loadedItems == totalItemCount && isLoadingLists == false && asyncTask != null 
				&& asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			// Paging restarts from offset 0 when earlier inserts or deletes have shifted the rows.
			if (adapterHasChange) {
				clearTheList();
			}
			asyncTask = new LoadListTask();
			asyncTask.execute();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/* ----- Others methods ----- */
	
	/**
	 * Cleanning list
	 */
	public void clearTheList() {
		// Resets paging state but leaves nbLists unchanged, since the database content is the
		// same.
		adapterHasChange = false;
		drawingLotsList.clear();
		drawingLotsAdaptater.notifyDataSetChanged();
		offset = 0;
	}
	
	/**
	 * Save the drawing lots in database and in the list displayed
	 * @param dl the drawing lots to saved
	 * @return boolean true on success false otherwise
	 */
	public boolean addItem(DrawingLots dl) {
		boolean success = true;
		drawingLotsDAOSQL.open();
		// save returns the new row id, or -1 when the insert fails.
		int id = drawingLotsDAOSQL.save(dl); 
		drawingLotsDAOSQL.close();
		
		// Little hack to display the last drawing lots added at the top of the list
		if (id != -1) {
			dl.setId(id);
			// Inserted at index 0 so a new list appears first whatever the sort order;
			// adapterHasChange makes the next bottom load rebuild the list in database order.
			drawingLotsList.add(0, dl);
			nbLists++;
			adapterHasChange = true;
			
			// Select the new list
			if (nbLists == 1) {
				// A list created when it is the only one becomes the selected list.
				preferences.edit().putInt("PREF_DRAWING_LOTS_SELECTED", dl.getId()).commit();
			}
			
			updateList();
			// Scrolls to the top so the new row at index 0 is visible.
			drawingLotsListView.setSelection(0);
			Toast.makeText(getApplicationContext(), R.string.i_list_saved, Toast.LENGTH_SHORT).show();
			RandomDrawingLotsActivity.reloadDLSpinner();
		} else {
			Toast.makeText(getApplicationContext(), R.string.e_list_save, Toast.LENGTH_SHORT).show();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Save the drawing lots in database
	 * @param dl the drawing lots to saved
	 * @return boolean true on success false otherwise
	 */
	public boolean updateItem(DrawingLots dl) {
		boolean success = false;
		
		drawingLotsDAOSQL.open();
		// The object passed in is already the one shown in the list, so on success the view only
		// needs a refresh.
		boolean isUpdate = drawingLotsDAOSQL.update(dl); 
		drawingLotsDAOSQL.close();
		
		if (isUpdate) {
			updateList();
			Toast.makeText(getApplicationContext(), R.string.i_list_saved, Toast.LENGTH_SHORT).show();
			RandomDrawingLotsActivity.reloadDLSpinner();
			success = true;
		} else {
			Toast.makeText(getApplicationContext(), R.string.e_list_save, Toast.LENGTH_SHORT).show();
		}
		return success;
	}
	
	/**
	 * Delete the item in the database and in the list displayed
	 * @param dl the drawing lots to delete
	 * @return boolean true on success false otherwise
	 */
	public boolean deleteItem(DrawingLots dl) {
		drawingLotsDAOSQL.open();
		boolean isDelete = drawingLotsDAOSQL.delete(dl);
		drawingLotsDAOSQL.close();
		boolean success;
		
		if (isDelete) {
			// Removes the row from the loaded list without reloading from the database.
			drawingLotsList.remove(dl);
			nbLists--;
			adapterHasChange = true;
			
			// If the deleted list was the selected one and others remain, the first loaded list
			// becomes selected; if none remain, the selection is reset to 0.
			if (dl.getId() == preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0) && nbLists > 0) {
				preferences.edit().putInt("PREF_DRAWING_LOTS_SELECTED", drawingLotsList.get(0).getId()).commit();
			} else if (nbLists == 0) {
				preferences.edit().putInt("PREF_DRAWING_LOTS_SELECTED", 0).commit();
			}
			updateList();
			Toast.makeText(getApplicationContext(), R.string.i_list_deleted, Toast.LENGTH_SHORT).show();
			RandomDrawingLotsActivity.reloadDLSpinner();
			success = true;
		} else {
			Toast.makeText(getApplicationContext(), R.string.e_list_delete, Toast.LENGTH_SHORT).show();
			success = false;
		}
		return success;
	}
	
	/**
	 * Update the displayed number of lists and the visibility of the layouts
	 */
	public void updateList() {
		if (nbLists > 0) {
			layoutDrawingLotsListContainer.setVisibility(View.VISIBLE);
			layoutNoDrawingLotsList.setVisibility(View.GONE);
			// The plural form is chosen by quantity, so nbLists=1 gets the singular string and 3
			// the plural one; the string is then rendered as HTML.
			String s = res.getQuantityString(R.plurals.number_of_list, nbLists, nbLists);
			textViewNbDrawingLotsList.setText(Html.fromHtml(s));
			drawingLotsAdaptater.notifyDataSetChanged();
		} else {
			layoutDrawingLotsListContainer.setVisibility(View.GONE);
			layoutNoDrawingLotsList.setVisibility(View.VISIBLE);
		}
	}
	
	/* ----- Dialogs ----- */
	
	/**
	 * Open a dialog to save a drawing lots list
	 */
	protected void dialogSaveDrawingList(final DrawingLots drawingLots) {
		// get dialog_save_drawing_lots.xml view layout
    	LayoutInflater layoutInflaterDialogCreateDL = LayoutInflater.from(this);
    	View viewDialogCreateDL = layoutInflaterDialogCreateDL.inflate(R.layout.dialog_save_drawing_lots, null);
    	
		// get the widgets of the view
    	final EditText editTextDLName = (EditText) viewDialogCreateDL.findViewById(R.id.editTextDrawingLotsName);
    	final TextView editTextDLDescription = (TextView) viewDialogCreateDL.findViewById(R.id.editTextDrawingLotsDescription);
    	
    	// Input length is capped at the DAO's column sizes for name and description.
    	editTextDLName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(DrawingLotsDAO.COL_NAME_SIZE)});
    	editTextDLDescription.setFilters(new InputFilter[] {new InputFilter.LengthFilter(DrawingLotsDAO.COL_DESCRIPTION_SIZE)});
    	
    	// A null argument means create; otherwise the fields start filled with the list's current
    	// values for editing.
    	if (drawingLots != null) {
    		editTextDLName.setText(drawingLots.getName());
    		editTextDLDescription.setText(drawingLots.getDescription());
    	}
    	
		// Setup and show dialog	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_notice)
			   .setTitle(R.string.about_the_list)
			   .setView(viewDialogCreateDL)		   
			   .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
				   // These listeners are empty; the real save handling is attached to the button
				   // after show().
				   @Override
				   public void onClick(DialogInterface dialog, int id) {}
			   })
		       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) {}
		       });

		final AlertDialog dialogSaveDrawingLots = builder.create();
		// getButton only returns the button once the dialog is shown. Replacing its click listener
		// stops the dialog from closing by itself, so an empty name can be rejected while the
		// dialog stays open.
		dialogSaveDrawingLots.show();
		
        // Overrides the Positive Button handler to handle input errors
        dialogSaveDrawingLots.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String dlName = editTextDLName.getText().toString();
            	String dlDescription = editTextDLDescription.getText().toString();
            	
            	// Control of no empty name
            	if (!dlName.trim().equals("")) {
            		if (drawingLots == null) {
            			// Create object DrawingLots
                    	DrawingLots dl = new DrawingLots();
                    	dl.setName(dlName);
                    	// An empty description is stored as null rather than as an empty string.
                    	if (!dlDescription.equals("")) {
                    		dl.setDescription(dlDescription);
                    	} else {
                    		dl.setDescription(null);
                    	}
                    	addItem(dl);
            		} else {
            			// When editing, the list's own object is changed first and then passed to
            			// updateItem.
            			drawingLots.setName(dlName);
            			if (!dlDescription.equals("")) {
            				drawingLots.setDescription(dlDescription);
                    	} else {
                    		drawingLots.setDescription(null);
                    	}
            			updateItem(drawingLots);
            		}
                	dialogSaveDrawingLots.dismiss();
            	} else {
            		Toast.makeText(getApplicationContext(), R.string.e_list_name_empty, Toast.LENGTH_SHORT).show();
            		// Clears the field, which can still hold whitespace, before the user types
            		// again.
            		editTextDLName.setText("");
            	}
            }
        });
	}
	
	/**
	 * Open a dialog to confirm the deletion of selected drawing lots
	 */
	protected void dialogDeleteDrawingList(final DrawingLots drawingLots) {
		// Setup and show dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_warning)
			   .setTitle(R.string.action_delete_list)
			   .setMessage(String.format(res.getString(R.string.w_delete_list), drawingLots.getName()))
			   .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   deleteItem(drawingLots);
				   }
			   })
		       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) {}
		       });
		
		AlertDialog dialogDelete = builder.create();
		dialogDelete.show();
	}
	
	/**
	 * Open a dialog box to sort the list
	 */
	protected void dialogSortBy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Get values for drawingLotsSortBy
		final String[] drawingLotsSortByValues = res.getStringArray(R.array.drawingLotsSortByValues);
		// Get the index of previous filter select
    	int selectedItem = Arrays.asList(drawingLotsSortByValues).indexOf(order_column);
		
    	builder.setTitle(R.string.action_sort_by)
    		   .setIcon(R.drawable.ic_dialog_sort_by)
    		   .setSingleChoiceItems(R.array.drawingLotsSortBy, selectedItem, new DialogInterface.OnClickListener() {
    		       @Override
    		       public void onClick(DialogInterface dialog, int which) {
    		    	   // Stock the SQL ordering column
    		    	   order_column = drawingLotsSortByValues[which];
    		    	   // Record in the preferences
    		    	   preferences.edit().putString("PREF_DRAWING_LOTS_ORDER_COLUMN", order_column).commit();
    		    	   
    		    	   // If there are at least two lists and no loading in progress
    		    	   if (nbLists >= 2 && asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
    			    	   clearTheList();
    			    	   // If loading had already finished and removed the footer and the scroll
    			    	   // listener, both are attached again so paging works for the re-sorted
    			    	   // list.
    			    	   if (bottomIsReach) {
							   bottomIsReach = false;
				    		   // Adds the footer layout when we reach the bottom
				    		   drawingLotsListView.addFooterView(footerListView, null, false);		
				    		   drawingLotsListView.setOnScrollListener(DrawingLotsListActivity.this);
    			    	   }
    			    	   dialog.dismiss();
    			    	   asyncTask = new LoadListTask();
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
	
	/* ----- ProgressBar async ------ */
	
	class LoadListTask extends AsyncTask<Void, Void, ArrayList<DrawingLots>> {

		@Override
		protected ArrayList<DrawingLots> doInBackground(Void... params) {
			// Stays null when every row has already been fetched, and onPostExecute then adds
			// nothing.
			ArrayList<DrawingLots> list = null;
			
			// With nbLists=60, runs at offsets 0, 25 and 50 fetch 25, 25 and 10 rows; after that
			// offset=75 and no query runs.
			if (nbLists > offset) {
				isLoadingLists = true;
				drawingLotsDAOSQL.open();
				// The DAO is opened and closed on the background thread around each page query.
				list = drawingLotsDAOSQL.getAll(offset, LIST_LIMIT, order_column);
				drawingLotsDAOSQL.close();
				// Offset moves forward by the full page size even when fewer rows come back, which
				// is safe because the next check against nbLists then fails.
				offset += LIST_LIMIT;
			}
			
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<DrawingLots> list) {
			
			if (list != null) {
				for (DrawingLots dl : list) {
					drawingLotsList.add(dl);
				}
				// Rows are appended on the UI thread here, since only onPostExecute touches
				// drawingLotsList and the adapter.
				drawingLotsAdaptater.notifyDataSetChanged();
			}
			
			// Cleared even when nothing was loaded, so onScroll can start the next run.
			isLoadingLists = false;
		
			// When the adapter reports as many rows as nbLists, loading is complete, so the footer
			// is removed and scroll events stop starting new tasks.
			if (drawingLotsAdaptater.getCount() == nbLists) {
				bottomIsReach = true;
				drawingLotsListView.setOnScrollListener(null);
				// Remove footer item when we reach the bottom
				drawingLotsListView.removeFooterView(footerListView);
			}
		}

	}
	
}
