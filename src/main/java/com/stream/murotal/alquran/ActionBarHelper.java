package com.stream.murotal.alquran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: its set-up and title, the menu items every screen has and their
 * handling, and the look-ups in the podcasts' registry (res/values/podcasts.xml): a screen's index
 * from its class name and a title from an index, the app name when there is none.
 */
public final class ActionBarHelper {

	/** The registry index of the list screen of the given class name, -1 when it has none. */
	public static int getTitleId(Context context, String className) {
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].equals(className)) {
				return i;
			}
		}
		return -1;
	}

	/** The registry index of the screen itself (a list screen), -1 when it has none. */
	public static int getThemeId(Context context) {
		return getTitleId(context, context.getClass().getName());
	}

	/** The title at the registry index, the app name for -1 (or any index out of the registry). */
	public static String getTitle(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		if (index >= 0 && index < titles.length) {
			return titles[index];
		}
		return context.getString(R.string.app_name);
	}

	/**
	 * homeAsUp shows the up caret and makes the app icon a button (the screens below a list
	 * screen); showHome shows the app icon at all.
	 */
	public static void setupActionBar(ActionBar bar, boolean homeAsUp, boolean showHome) {
		bar.setDisplayShowHomeEnabled(showHome);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
		bar.setHomeButtonEnabled(homeAsUp);
	}

	public static void setTitle(ActionBar bar, String title) {
		bar.setDisplayShowTitleEnabled(true);
		bar.setTitle(title);
	}

	/** A list screen's bar in onCreate: the title of its registry entry. */
	public static void applyTheme(Activity activity, ActionBar bar, int index) {
		setTitle(bar, getTitle(activity, index));
	}

	/** A list screen's bar on each start: its title again, read in the bar's own context. */
	public static void updateTheme(ActionBar bar, int index) {
		if (bar != null) {
			setTitle(bar, getTitle(bar.getThemedContext(), index));
		}
	}

	/** The items every screen's options menu has, added when show is set. */
	public static void addMenuItems(MenuInflater inflater, Menu menu, boolean show) {
		if (show) {
			inflater.inflate(R.menu.common_options_menu, menu);
		}
	}

	/**
	 * Handles the items every screen has: the up button (back to the screen below) and the podcasts
	 * item (back to the launcher's list). False for any other item.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.finish();
			return true;
		case R.id.podcasts:
			Intent intent = new Intent(activity, SoundBoardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			return true;
		default:
			return false;
		}
	}
}
