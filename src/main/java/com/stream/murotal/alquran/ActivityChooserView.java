/*
 * Puts the share buttons and their popup together. The constructor inflates the layout, points
 * both buttons at one shared listener, and hangs a ChooserAdapter over the data model. The view
 * watches the data model only while it is attached to a window. showPopup sizes the adapter's rows
 * before it shows the popup, which is created lazily on first use. The global layout listener is
 * added each time the popup is shown. It is removed again when the popup is dismissed or the view
 * is detached, but only while the ViewTreeObserver is still alive.
 */
package com.stream.murotal.alquran;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button with the icon of the top ranked activity, which shares with
 * it at once (a long press picks another default), and a button that opens the list of all
 * activities of the ChooserDataModel in a popup (ChooserAdapter, at most initialActivityCount rows
 * and a "See all" row).
 */
final class ActivityChooserView extends FrameLayout {
	static final boolean supportsActivated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ChooserAdapter adapter;
	/**
	 * Registered with the data model in onAttachedToWindow and unregistered in
	 * onDetachedFromWindow, so a detached view gets no change notices.
	 */
	final DataSetObserver dataSetObserver = new ChooserDataObserver(this);
	final View defaultActivityButton;
	final View expandActivityButton;
	private final ImageView defaultActivityButtonImage;
	/**
	 * One object takes the clicks and long clicks of the buttons, the item clicks of the popup
	 * list and the popup's dismiss.
	 */
	private final ActivityChooserListener listener = new ActivityChooserListener(this, (byte) 0);
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final int listPopupMaxWidth;
	private ListPopupWindow popupWindow;
	ActionProvider provider;
	PopupWindow.OnDismissListener onDismissListener;
	/**
	 * While set, showPopup lists the default activity as a row, even though it also has its own
	 * button.
	 */
	boolean isSelectingDefaultActivity;
	/**
	 * The usual row limit for the popup before the "See all" footer takes over.
	 */
	int initialActivityCount = 4;

	ActivityChooserView(Context context, ChooserDataModel dataModel, Drawable expandDrawable, ActionProvider provider) {
		super(context);
		this.context = context;
		this.provider = provider;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(listener);
		defaultActivityButton.setOnLongClickListener(listener);
		defaultActivityButtonImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
		expandActivityButton = findViewById(R.id.abs__expand_activities_button);
		expandActivityButton.setOnClickListener(listener);
		((ImageView) expandActivityButton.findViewById(R.id.abs__image)).setImageDrawable(expandDrawable);
		// The popup is capped at the larger of half the screen width and the preference dialog
		// width; with a 720 px screen and a 320 px dimension, the cap is 360 px.
		listPopupMaxWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels / 2,
				context.getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
		adapter = new ChooserAdapter(this, (byte) 0);
		adapter.registerDataSetObserver(new ChooserDataObserver2(this));
		adapter.setDataModel(dataModel);
	}

	/** Opens the list with at most maxActivityCount rows, a "See all" row standing for the rest. */
	static void showPopup(ActivityChooserView view, int maxActivityCount) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);
		final boolean defaultActivityButtonShown = view.defaultActivityButton.getVisibility() == VISIBLE;
		final int activityCount = view.adapter.getActivityCount();
		final int maxActivityCountOffset = defaultActivityButtonShown ? 1 : 0;
		// Integer.MAX_VALUE shows every row. Otherwise, with a limit of 4 and the default button
		// shown, 6 activities exceed 4 + 1, so 3 rows and the footer show; 5 activities do not
		// exceed it, so up to 4 rows show.
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + maxActivityCountOffset) {
			view.adapter.setShowFooterView(true);
			// One row gives way to the footer, so the rows and the footer together stay within
			// maxActivityCount.
			view.adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			view.adapter.setShowFooterView(false);
			view.adapter.setMaxActivityCount(maxActivityCount);
		}
		final ListPopupWindow popupWindow = view.getPopupWindow();
		// When the popup is already open, only the adapter's counts change; it is not shown again
		// or resized.
		if (!popupWindow.isShowing()) {
			// the default activity is listed only when it has no button or is being replaced
			if (view.isSelectingDefaultActivity || !defaultActivityButtonShown) {
				view.adapter.setShowDefaultActivity(true, defaultActivityButtonShown);
			} else {
				view.adapter.setShowDefaultActivity(false, false);
			}
			// The width is the measured width of the adapter's rows, but never more than
			// listPopupMaxWidth.
			popupWindow.setContentWidth(Math.min(view.adapter.measureContentWidth(), view.listPopupMaxWidth));
			popupWindow.show();
			if (view.provider != null) {
				view.provider.subUiVisibilityChanged(true);
			}
		}
	}

	public final void dismissPopup() {
		if (isShowingPopup()) {
			getPopupWindow().dismiss();
			final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
			// A ViewTreeObserver that is no longer alive throws when used, so the listener is
			// removed only from a live one.
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
			}
		}
	}

	public final boolean isShowingPopup() {
		// This creates the popup window if none exists yet.
		return getPopupWindow().isShowing();
	}

	final ListPopupWindow getPopupWindow() {
		if (popupWindow == null) {
			popupWindow = new ListPopupWindow(getContext());
			popupWindow.setAdapter(adapter);
			popupWindow.setAnchorView(this);
			popupWindow.setModal(true);
			popupWindow.setOnItemClickListener(listener);
			popupWindow.setOnDismissListener(listener);
		}
		return popupWindow;
	}

	/** The expand button works while there is a row; the default button shows the top activity. */
	final void updateAppearance() {
		expandActivityButton.setEnabled(adapter.getCount() > 0);
		if (adapter.getActivityCount() > 0) {
			final ResolveInfo activity = adapter.getDefaultActivity();
			// The icon is loaded again from the package manager on every update, so it follows a
			// change of the default activity.
			defaultActivityButtonImage.setImageDrawable(activity.loadIcon(context.getPackageManager()));
			defaultActivityButton.setVisibility(VISIBLE);
		} else {
			defaultActivityButton.setVisibility(GONE);
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		adapter.getDataModel().registerObserver(dataSetObserver);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		adapter.getDataModel().unregisterObserver(dataSetObserver);
		final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
		}
	}
}
