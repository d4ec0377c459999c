/*
 * Text view that always reports itself focused and ignores focus loss, so TextView behaviour that
 * depends on focus, such as marquee scrolling, keeps running.
 */
package com.stream.murotal.alquran;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		
		super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused() {
		
		// Always true, so TextView treats the view as focused whether or not it really is.
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		
		// A loss of focus is swallowed, so TextView is never told to stop focus-driven behaviour.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused) {
		
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
}
