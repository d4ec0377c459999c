/*
 * On every global layout, keeps the chooser's popup in step with its view. When the view is no
 * longer shown, the popup is dismissed; otherwise it is shown again and the provider is told its
 * sub-UI is visible. Nothing happens while no popup is showing.
 */
package com.stream.murotal.alquran;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView view;
	
	ChooserLayoutListener(ActivityChooserView view) {
		this.view = view;
	}
	
	@Override
	public final void onGlobalLayout() {
        if (view.isShowingPopup()) {
            if (!view.isShown()) {
                view.getPopupWindow().dismiss();
            } else {
                view.getPopupWindow().show();
                if (view.provider != null) {
                    view.provider.subUiVisibilityChanged(true);
                }
            }
        }
	}
}
