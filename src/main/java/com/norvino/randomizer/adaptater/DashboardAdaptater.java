package com.norvino.randomizer.adaptater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvino.randomizer.DashboardActivity;
import com.norvino.randomizer.R;

import java.util.List;

/**
 * An adaptater for the dashboard list view representing application most
 * important functionality.
 */
public class DashboardAdaptater extends ArrayAdapter<DashboardActivity.BindIconWithTitle> {

	private final LayoutInflater layoutInflater;

	private final int dashboardItemLayout;

	/**
	 * Constructor method.
	 *
	 * @param context the application context
	 * @param dashboardItemLayout
	 *            the layout to use for each list item
	 * @param dashboardList
	 *            a list of {@link DashboardActivity.BindIconWithTitle} to bind to the list item's
	 *            layout when displayed
	 */
	public DashboardAdaptater(Context context, int dashboardItemLayout, List<DashboardActivity.BindIconWithTitle> dashboardList) {
		// Resource id 0 is passed because getView inflates dashboardItemLayout itself and never
		// uses the ArrayAdapter default row.
		super(context, 0, dashboardList);
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dashboardItemLayout = dashboardItemLayout;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		View returnView = convertView;
		DashboardViewHolder viewHolder;
		final DashboardActivity.BindIconWithTitle data = this.getItem(position);
		// A new row is inflated with attachToRoot false because the ListView attaches it. The
		// holder is stored in the tag so recycled rows skip the view lookups.
		if (returnView == null) {
			returnView = layoutInflater.inflate(this.dashboardItemLayout, parent, false);
			viewHolder = new DashboardViewHolder();
			viewHolder.textView = (TextView) returnView.findViewById(R.id.textView_dashboard_icon_title);
			returnView.setTag(viewHolder);
		} else {
			viewHolder = (DashboardViewHolder) convertView.getTag();
		}
		// Key, text and icon are set on every call because a recycled row still holds its previous
		// item. Zeros leave the left, right and bottom drawables empty, so the icon sits above the
		// title.
		viewHolder.keyId = data.getKeyId();
		viewHolder.textView.setText(data.getTitleId());
		viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0,
				data.getIconId(), 0, 0);
		return returnView;
	}

	/**
	 * This class stores every widget of the dashboard item view for one
	 * dashboard functionality.
	 */
	public static class DashboardViewHolder {
		private int keyId;
		private TextView textView;


		public final int getKeyId() {
			return keyId;
		}

	}

}
