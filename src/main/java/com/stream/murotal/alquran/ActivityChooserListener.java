/*
 * Routes every click, long click, list-row click and popup dismissal of an ActivityChooserView to
 * that view's own state and data model, so one listener object serves its default-activity button,
 * its expand button and its popup list. The handlers share the view's isSelectingDefaultActivity
 * flag. A long click on the default button sets it, and a click on the expand button clears it.
 * onItemClick reads it to decide whether a chosen row launches an activity or becomes the new
 * default. Views and row types the listener does not handle raise IllegalArgumentException.
 */
package com.stream.murotal.alquran;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, View.OnLongClickListener {
    final ActivityChooserView view;

    private ActivityChooserListener(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ActivityChooserListener(ActivityChooserView activityChooserView, byte unused) {
        this(activityChooserView);
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Rows are split by the adapter's view type: type 0 leads to an activity choice, type 1
        // reopens the popup, and any other type is rejected.
        switch (((ChooserAdapter) adapterView.getAdapter()).getItemViewType(i)) {
            case 0:
                this.view.dismissPopup();
                if (!this.view.isSelectingDefaultActivity) {
                    // the default activity is not listed, so positions are shifted by one
                    int index = !this.view.adapter.isShowDefaultActivity() ? i + 1 : i;
                    Intent intent = this.view.adapter.getDataModel().chooseActivity(index);
                    if (intent != null) {
                        this.view.context.startActivity(intent);
                        return;
                    }
                    return;
                } else if (i > 0) {
                    this.view.adapter.getDataModel().setDefaultActivity(i);
                    return;
                } else {
                    return;
                }
            case 1:
                // Reopens the popup with Integer.MAX_VALUE as the count instead of
                // initialActivityCount.
                ActivityChooserView.showPopup(this.view, Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss() {
        // The outer dismiss listener is notified first, then the provider is told its sub-UI is no
        // longer visible; either may be null and is then skipped.
        if (this.view.onDismissListener != null) {
            this.view.onDismissListener.onDismiss();
        }
        if (this.view.provider != null) {
            this.view.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == this.view.defaultActivityButton) {
            this.view.dismissPopup();
            // The default activity is mapped back to its index in the data model before it is
            // chosen, and startActivity runs only if chooseActivity returns an intent.
            Intent intent = this.view.adapter.getDataModel().chooseActivity(this.view.adapter.getDataModel().getActivityIndex(this.view.adapter.getDefaultActivity()));
            if (intent != null) {
                this.view.context.startActivity(intent);
            }
        } else if (view != this.view.expandActivityButton) {
            throw new IllegalArgumentException();
        } else {
            this.view.isSelectingDefaultActivity = false;
            ActivityChooserView.showPopup(this.view, this.view.initialActivityCount);
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view != this.view.defaultActivityButton) {
            throw new IllegalArgumentException();
        }
        // With an empty adapter the long click is still consumed (it returns true), but no popup
        // opens and the selection flag is left unchanged.
        if (this.view.adapter.getCount() > 0) {
            this.view.isSelectingDefaultActivity = true;
            ActivityChooserView.showPopup(this.view, this.view.initialActivityCount);
        }
        return true;
    }
}
