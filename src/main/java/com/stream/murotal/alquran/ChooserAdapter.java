/*
 * List adapter over a ChooserDataModel that shows up to maxActivityCount activities, can hide the
 * model's default activity, and can add one trailing footer row. getCount, getItemViewType,
 * getItem and getView share the same position mapping. The footer, when shown, is the last row,
 * and when the default activity is hidden each activity position is shifted by one into the model.
 * Each setter that changes what is displayed calls notifyDataSetChanged so the host list rebuilds.
 */
package com.stream.murotal.alquran;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
	final ActivityChooserView chooserView;
	private ChooserDataModel dataModel;
	/**
	 * Cap on activity rows, not counting the footer. measureContentWidth lifts it for a moment.
	 */
	private int maxActivityCount = 4;
	private boolean showFooterView;
	private boolean showDefaultActivity = true;
	private boolean highlightDefaultActivity;

	private ChooserAdapter(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	/**
	 * Returns the widest row width when all activities are measured without constraints. The cap
	 * is raised to Integer.MAX_VALUE so that getCount covers every row, and one view is recycled
	 * across all rows. The old cap is restored before returning. The footer row is measured too
	 * when showFooterView is set.
	 */
	public final int measureContentWidth() {
		final int oldMaxActivityCount = maxActivityCount;
		maxActivityCount = Integer.MAX_VALUE;
		int contentWidth = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		View itemView = null;
		for (int i = 0, count = getCount(); i < count; i += 1) {
			itemView = getView(i, itemView, null);
			itemView.measure(widthSpec, heightSpec);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}
		maxActivityCount = oldMaxActivityCount;

		return contentWidth;
	}

	public final void setMaxActivityCount(int maxActivityCount) {
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * The chooser view's observer moves from the old model to the new one, but only while the view
	 * is shown. An IllegalStateException from unregisterObserver is swallowed. The old model is
	 * read through chooserView.adapter, not this.dataModel.
	 */
	public final void setDataModel(ChooserDataModel dataModel) {
		final ChooserDataModel oldDataModel = chooserView.adapter.dataModel;
		if (oldDataModel != null && chooserView.isShown()) {
			try {
				oldDataModel.unregisterObserver(chooserView.dataSetObserver);
			} catch (IllegalStateException ise) {

			}
		}

		this.dataModel = dataModel;
		if (dataModel != null && chooserView.isShown()) {
			dataModel.registerObserver(chooserView.dataSetObserver);
		}
		notifyDataSetChanged();
	}

	public final void setShowFooterView(boolean showFooterView) {
		if (this.showFooterView != showFooterView) {
			this.showFooterView = showFooterView;
			notifyDataSetChanged();
		}
	}

	public final void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefaultActivity) {
		if (this.showDefaultActivity != showDefaultActivity || this.highlightDefaultActivity != highlightDefaultActivity) {
			this.showDefaultActivity = showDefaultActivity;
			this.highlightDefaultActivity = highlightDefaultActivity;
			notifyDataSetChanged();
		}
	}

	public final ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	public final int getActivityCount() {
		return dataModel.getActivityCount();
	}

	public final int getMaxActivityCount() {
		return maxActivityCount;
	}

	public final ChooserDataModel getDataModel() {
		return dataModel;
	}

	public final boolean isShowDefaultActivity() {
		return showDefaultActivity;
	}

	/**
	 * A hidden default activity removes one row, the result is capped, and then the footer adds
	 * one. Example: 6 activities with the default hidden and a cap of 4 give min(5, 4) = 4, plus
	 * the footer makes 5.
	 */
	@Override
	public final int getCount() {
		int activityCount = dataModel.getActivityCount();
		if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
			activityCount -= 1;
		}

		final int count = Math.min(activityCount, maxActivityCount);
		if (showFooterView) {
			return count + 1;
		}

		return count;
	}

	@Override
	public final Object getItem(int position) {
		// Footer rows have no item. For activity rows with a hidden default, the position is
		// shifted by one before reading from the model.
		switch (getItemViewType(position)) {
			// footer
			case 1:
				return null;
			// activity
			case 0:
				if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
					position += 1;
				}

				return dataModel.getActivity(position);
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		// Only the last position is the footer, and only when the footer is shown. Every other row
		// is type 0.
		if (showFooterView && position == getCount() - 1) {
			return 1;
		}

		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			// footer
			case 1:
				// A recycled view is reused as the footer only if it carries id 1, which is set
				// right after inflation. Any other view is inflated fresh.
				if (convertView == null || convertView.getId() != 1) {
					convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
					convertView.setId(1);
					TextView title = (TextView) convertView.findViewById(R.id.abs__title);
					title.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
				}
				return convertView;
			// activity
			case 0:
				// Activity rows reuse a view only if its id is abs__list_item. The icon and label
				// are reloaded from the package manager on every call.
				if (convertView == null || convertView.getId() != R.id.abs__list_item) {
					convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
				}
				PackageManager packageManager = chooserView.context.getPackageManager();

				ImageView icon = (ImageView) convertView.findViewById(R.id.abs__icon);
				ResolveInfo activity = (ResolveInfo) getItem(position);
				icon.setImageDrawable(activity.loadIcon(packageManager));

				TextView title = (TextView) convertView.findViewById(R.id.abs__title);
				title.setText(activity.loadLabel(packageManager));
				// Where activation is supported, only row 0 is activated, and only when the
				// default is shown and highlighting is on. Every other row is cleared explicitly
				// because views are recycled.
				if (ActivityChooserView.supportsActivated) {
					if (showDefaultActivity && position == 0 && highlightDefaultActivity) {
						convertView.setActivated(true);
					}
					else {
						convertView.setActivated(false);
					}
				}
				return convertView;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final int getViewTypeCount() {
		return 3;
	}

	/**
	 * Package-private route to the private constructor; the byte argument is ignored.
	 */
	ChooserAdapter(ActivityChooserView chooserView, byte unused) {
		this(chooserView);
	}
}
