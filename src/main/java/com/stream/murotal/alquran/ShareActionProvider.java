package com.stream.murotal.alquran;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The screens' share action (the menus' actionProviderClass): an ActivityChooserView over the
 * activities that take the share intent, ranked by the choices kept in the share history file.
 */
public class ShareActionProvider extends ActionProvider {
	private final Context context;
	private ChooserDataModel dataModel;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	/** Names the history file in the app's files that keeps the choices. */
	public void a(String shareHistoryFileName) {
		dataModel = new ChooserDataModel(context, shareHistoryFileName);
	}

	/** The intent whose activities are offered. */
	public void a(Intent shareIntent) {
		dataModel.setIntent(shareIntent);
	}

	@Override
	public View onCreateActionView() {
		final TypedValue shareDrawable = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareDrawable, true);
		return new ActivityChooserView(context, dataModel, context.getResources().getDrawable(shareDrawable.resourceId), this);
	}
}
