/*
 * Feeds a spinner of DrawingLots with two row styles: the collapsed view shows only the name,
 * while each dropdown row shows the name, an optional description, a selection marker and an
 * enabled state. getView inflates a fresh layout on every call and ignores convertView, so the
 * holder it tags is never read back. getDropDownView recycles rows through DrawingLotsViewHolder
 * and rewrites every value each time, reading the selected lots id from default shared preferences
 * on each bind.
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

public class DrawingLotsSpinnerAdapter extends ArrayAdapter<DrawingLots> {

	private final LayoutInflater layoutInflater;
	private final SharedPreferences preferences;
	private final int blueRandomColor;
	private final int blackColor;
	private final int grayLightColor;
	private final int grayDarkerLightColor;


	/**
	 * Constructor method.
	 *
	 * @param context
	 * @param dlList
	 */
	public DrawingLotsSpinnerAdapter(final Context context, int drawingLotsSpinner, List<DrawingLots> dlList) {
		super(context, drawingLotsSpinner, dlList);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		this.blueRandomColor = context.getResources().getColor(R.color.blueRandom);
		this.blackColor = context.getResources().getColor(R.color.black);
		this.grayLightColor = context.getResources().getColor(R.color.grayLight);
		this.grayDarkerLightColor = context.getResources().getColor(R.color.grayDarkerLight);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {

		// convertView is never used here, so each call costs an inflation and the holder gets only
		// tvName.
		View returnView = layoutInflater.inflate(R.layout.spinner_selected_drawinglots, parent, false);
		DrawingLotsViewHolder viewHolder = new DrawingLotsViewHolder();
		viewHolder.tvName = (TextView)returnView.findViewById(R.id.tvDrawingLotsName);
		returnView.setTag(viewHolder);

		DrawingLots dl = this.getItem(position);
		viewHolder.tvName.setText(String.valueOf(dl.getName()));

		return returnView;
	}

	@Override
	public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

		View returnView = convertView;
		DrawingLotsViewHolder viewHolder;

		if (returnView == null) {
			// Dropdown rows use a different layout than the collapsed view, with description and
			// marker views.
			returnView = layoutInflater.inflate(R.layout.spinner_item_drawinglots, parent, false);
			viewHolder = new DrawingLotsViewHolder();
			viewHolder.tvName = (TextView)returnView.findViewById(R.id.tvDrawingLotsName);
			viewHolder.tvDescription = (TextView)returnView.findViewById(R.id.tvDrawingLotsDescription);
			viewHolder.selectedListIndicator = (TextView) returnView.findViewById(R.id.enableItemIndicator);
			 returnView.setTag(viewHolder);
		} else {
			viewHolder = (DrawingLotsViewHolder) returnView.getTag();
		}

		// set name of drawing lots
		DrawingLots dl = this.getItem(position);
		viewHolder.tvName.setText(dl.getName());

		// set drawing lots description
		String description = dl.getDescription();
		if (description != null) {
			viewHolder.tvDescription.setText(description);
			viewHolder.tvDescription.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvDescription.setVisibility(View.GONE);
		}

		// Same preference key and default 0 as the list adapter, so both mark the same lots.
		int selectedList = preferences.getInt("PREF_DRAWING_LOTS_SELECTED", 0);

		// set bg color of drawing lots
		if (selectedList == dl.getId()) {
			viewHolder.selectedListIndicator.setBackgroundColor(blueRandomColor);
		} else {
			viewHolder.selectedListIndicator.setBackgroundColor(Color.TRANSPARENT);
		}

		// disable list if it has less than 2 items or less than 2 active items
		if(dl.getNbItems() >= 2  && dl.getNbActiveItems() >= 2) {
			returnView.setEnabled(true);
			// Text colors are set in both branches so a recycled row does not keep the grey of a
			// previously disabled lots.
			viewHolder.tvName.setTextColor(blackColor);
			viewHolder.tvDescription.setTextColor(grayDarkerLightColor);
		}
		else {
			returnView.setEnabled(false);
			viewHolder.tvName.setTextColor(grayLightColor);
			viewHolder.tvDescription.setTextColor(grayLightColor);
		}

		return returnView;

	}

	/**
	 * This class stores the views of a row in the ListView.
	 *
	 *
	 */
	static class DrawingLotsViewHolder {
		/**
		 * Only getDropDownView fills selectedListIndicator and tvDescription; a holder built by
		 * getView leaves them null.
		 */
		private TextView selectedListIndicator;
		private TextView tvName;
		private TextView tvDescription;
	}
}
