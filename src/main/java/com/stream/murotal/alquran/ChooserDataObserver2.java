package com.stream.murotal.alquran;

import android.database.DataSetObserver;

 final class ChooserDataObserver2 extends DataSetObserver {

     final ActivityChooserView view;

     ChooserDataObserver2(ActivityChooserView paramActivityChooserView) {
         super();
         view = paramActivityChooserView;
     }

         @Override
         public final void onChanged() {
             // Every change in the observed data set is passed on to the view, which updates its appearance.
             super.onChanged();
             view.updateAppearance();
        }
}
