/*
 * Swaps a view for a freshly inflated layout at the same position in its parent, returning the new
 * view.
 */
package com.stream.murotal.alquran;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    public static View replaceWithLayout(View view, int i) {
        // Returns null when the view, the inflater or the parent is missing; in those cases the
        // old view stays in place.
        if (view != null) {
            LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService("layout_inflater");
            if (layoutInflater != null) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    int indexOfChild = viewGroup.indexOfChild(view);
                    viewGroup.removeView(view);
                    // Inflating with attachToRoot false gives the new view the parent's layout
                    // params, and adding it at the saved index keeps sibling order.
                    view = layoutInflater.inflate(i, viewGroup, false);
                    viewGroup.addView(view, indexOfChild);
                    return view;
                }
            }
        }
        return null;
    }
}
