/*
 * Binds each DrawingLots to a reusable list row showing its name, an item count, an optional
 * description and a selection marker. getView inflates the row layout only when no recycled view
 * is offered, caching its four TextViews in a DrawingLotsViewHolder stored as the view's tag, then
 * resets each shown value on every call because a recycled row still holds its previous lots. The
 * count's text and color depend on how many items are active, and the marker compares the lots id
 * with the selected id read from default shared preferences at bind time, so a changed selection
 * shows only once the list redraws.
 */
package com.norvino.randomizer.adaptater;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvino.randomizer.R;
import com.norvino.randomizer.entity.DrawingLots;

import java.util.List;

/**
 * This class manage the ListView which holds the possible Drawing lots.
 *
 *
 */
public class DrawingLotsListAdaptater extends ArrayAdapter<DrawingLots> {

	private final LayoutInflater layoutInflater;
	private final SharedPreferences preferences;
	private final int blueRandomColor;
	private final int blueColor;
	private final int redColor;
	private final int orangeColor;

	/**
	 * Constructor method.
	 *
	 * @param context
	 *            the current context
	 * @param dlList
	 *            the list of data to insert in the list
	 */
	public DrawingLotsListAdaptater(final Context context, int drawingLotsLayout, List<DrawingLots> dlList) {
		// The layout id is handed to ArrayAdapter, but the overridden getView inflates
		// list_item_drawinglots itself, so this argument does not choose the row layout.
		super(context, drawingLotsLayout, dlList);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Colors are resolved once here so getView does no resource lookups per row.
		this.blueRandomColor = context.getResources().getColor(R.color.blueRandom);
		this.blueColor = context.getResources().getColor(R.color.blue);
		this.redColor = context.getResources().getColor(R.color.red);
		this.orangeColor = context.getResources().getColor(R.color.orange);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {

	    View returnView = convertView;
		DrawingLotsViewHolder viewHolder;

		if (returnView == null) {
			returnView = layoutInflater.inflate(R.layout.list_item_drawinglots, parent, false);
			viewHolder = new DrawingLotsViewHolder();
			viewHolder.selectedListIndicator = (TextView) returnView.findViewById(R.id.selectedListIndicator);
			viewHolder.textViewDLName = (TextView) returnView.findViewById(R.id.drawingLotsName);
			viewHolder.textViewDLDescription = (TextView) returnView.findViewById(R.id.drawingLotsDescription);
			viewHolder.textViewDLNbItems = (TextView) returnView.findViewById(R.id.drawingLotsNbItems);
			returnView.setTag(viewHolder);
		} else {
			viewHolder = (DrawingLotsViewHolder) returnView.getTag();
		}

		//set name of drawing lots
		DrawingLots dl = this.getItem(position);
		viewHolder.textViewDLName.setText(dl.getName());

		// set text of nb of items
		if(dl.getNbItems() == 0) {
			// A lots with no items shows 0 in red.
			viewHolder.textViewDLNbItems.setText(String.valueOf(0));
			viewHolder.textViewDLNbItems.setTextColor(redColor);
		}
		else if(dl.getNbItems() == dl.getNbActiveItems()) {
			// When every item is active the total is shown in blue, e.g. 5 items with 5 active
			// shows "5" in blue.
			viewHolder.textViewDLNbItems.setText(String.valueOf(dl.getNbItems()));
			viewHolder.textViewDLNbItems.setTextColor(blueColor);
		}
		else {
			// Otherwise only the active count is shown in orange, e.g. 5 items with 3 active shows
			// "3", and 4 items with none active shows "0" in orange rather than red.
			viewHolder.textViewDLNbItems.setText(String.valueOf(dl.getNbActiveItems()));
			viewHolder.textViewDLNbItems.setTextColor(orangeColor);
		}

		// set drawing lots description
		String description = dl.getDescription();
		if (description != null) {
			viewHolder.textViewDLDescription.setText(description);
			viewHolder.textViewDLDescription.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the description's space; visibility is set in both branches because a
			// recycled row may have been hidden or shown for its previous lots.
			viewHolder.textViewDLDescription.setVisibility(View.GONE);
		}

		// Read on every bind with a default of 0, so when the preference is unset the marker
		// appears only on a lots whose id is 0.
		int selectedList = preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0);

		// set bg color of drawing lots
		if (selectedList == dl.getId()) {
			viewHolder.selectedListIndicator.setBackgroundColor(blueRandomColor);
		} else {
			// Resetting to transparent clears a blue marker left on a recycled row.
			viewHolder.selectedListIndicator.setBackgroundColor(Color.TRANSPARENT);
		}

		return returnView;
	}

	/**
	 * This class stores the views of a row in the ListView.
	 *
	 *
	 */
	static class DrawingLotsViewHolder {
		private TextView selectedListIndicator;
		private TextView textViewDLName;
		private TextView textViewDLDescription;
		private TextView textViewDLNbItems;
	}
}
