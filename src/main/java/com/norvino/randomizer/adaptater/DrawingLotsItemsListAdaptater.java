package com.norvino.randomizer.adaptater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvino.randomizer.R;
import com.norvino.randomizer.entity.DrawingLotsItem;

import java.util.List;

/**
 * This class manage the ListView which holds a Drawing lots's items.
 *
 *
 */
public class DrawingLotsItemsListAdaptater extends ArrayAdapter<DrawingLotsItem> {

	private final LayoutInflater layoutInflater;
	private final int blueRandomColor;
	private final int blackColor;
	private final int grayLightColor;

	/**
	 * Constructor method.
	 *
	 * @param context
	 *            the current context
	 * @param dlItems
	 *            the list of data to insert in the list
	 */
	public DrawingLotsItemsListAdaptater(final Context context, int drawingLotsItemLayout,
			List<DrawingLotsItem> dlItems) {
		// The layout id goes to ArrayAdapter, but getView always inflates
		// list_item_drawinglots_items instead.
		super(context, drawingLotsItemLayout, dlItems);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Colours are resolved once here rather than on every row bind.
		this.blueRandomColor = context.getResources().getColor(R.color.blueRandom);
		this.blackColor = context.getResources().getColor(R.color.black);
		this.grayLightColor = context.getResources().getColor(R.color.grayLight);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {

	    View returnView = convertView;
		DrawingLotsItemViewHolder viewHolder;

		// Rows are inflated only when no recycled view is offered. Otherwise the holder saved in
		// the tag is reused.
		if (returnView == null) {
			returnView = layoutInflater.inflate(R.layout.list_item_drawinglots_items, parent, false);
			viewHolder = new DrawingLotsItemViewHolder();
			viewHolder.activeItemIndicator = (TextView) returnView.findViewById(R.id.enableItemIndicator);
			viewHolder.textViewDLName = (TextView) returnView.findViewById(R.id.drawingLotsName);
			returnView.setTag(viewHolder);
		} else {
			viewHolder = (DrawingLotsItemViewHolder) returnView.getTag();
		}

		//set name of drawing lots item
		DrawingLotsItem dli = this.getItem(position);
		viewHolder.textViewDLName.setText(dli.getName());

		// set colors depending on whether the item is active
		if (dli.isActive()) {
			viewHolder.activeItemIndicator.setBackgroundColor(blueRandomColor);
			viewHolder.textViewDLName.setTextColor(blackColor);
		} else {
			viewHolder.activeItemIndicator.setBackgroundColor(grayLightColor);
			viewHolder.textViewDLName.setTextColor(grayLightColor);
		}

		return returnView;
	}

	/**
	 * This class stores the views of a row in the ListView.
	 *
	 *
	 */
	static class DrawingLotsItemViewHolder {
		private TextView activeItemIndicator;
		private TextView textViewDLName;
	}
}
