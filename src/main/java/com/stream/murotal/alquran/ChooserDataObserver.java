package com.stream.murotal.alquran;

import android.database.DataSetObserver;

final class ChooserDataObserver
extends DataSetObserver {

    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    /**
     * Each change or invalidation is forwarded to the view's adapter after the base class runs.
     */
    public void onChanged() {
        super.onChanged();
        this.view.adapter.notifyDataSetChanged();
    }

    public void onInvalidated() {
        super.onInvalidated();
        this.view.adapter.notifyDataSetInvalidated();
    }
}
