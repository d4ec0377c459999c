/*
 * Builds the launcher list from two string arrays, titles for the rows and class names for the
 * targets, which must line up by index. Each row's icon is queued on the IconLoader and fetched by
 * its loader thread. Lifecycle events are forwarded to ActivityHooks, and the icons are recycled
 * when the screen is destroyed.
 */
package com.stream.murotal.alquran;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the podcasts of the registry arrays with their icons and opens the list
 * screen of the one tapped.
 */
public class SoundBoardActivity extends SherlockListActivity {
	private IconLoader iconLoader;
	private String[] classNames;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classNames = getResources().getStringArray(R.array.activity_000_classes);
		iconLoader = new IconLoader(new LruDrawableCache(this), this);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item,
				android.R.id.text1, getResources().getStringArray(R.array.activity_000_titles)) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				final ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
				// Tags the icon with its row position because list rows are reused for other
				// positions.
				icon.setTag(position);
				loadIcon(position, icon);
				return row;
			}
		});
		ActivityHooks.onCreate(this);
	}

	private void loadIcon(final int index, final ImageView icon) {
		final IconRequest request = new IconRequest(iconLoader, (byte) 0);
		request.iconResId = index;
		request.target = new DrawableImageTarget(icon, index);
		// Adds under the loader runnable's monitor so the list is not changed while the loader
		// thread reads it.
		synchronized (iconLoader.loaderRunnable) {
			iconLoader.pendingRequests.add(request);
		}
		// a thread runs once: the first request starts the loader's own, later ones a new one
		if (iconLoader.loaderThread.getState() != Thread.State.NEW) {
			iconLoader.loaderThread = new Thread(iconLoader.loaderRunnable);
		}
		iconLoader.loaderThread.start();
	}

	@Override
	protected void onListItemClick(final ListView list, final View view, final int position,
			final long id) {
		// The tapped position indexes classNames, so it must have an entry for every title.
		ActivityHooks.launch(this, new StartActivityRunnable(this,
				new Intent().setClassName(this, classNames[position])));
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityHooks.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onPause() {
		// Hooks run before super on the way down and after super on the way up.
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		ActivityHooks.onStop(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		// Icons are recycled before super.onDestroy, while the loader still exists.
		iconLoader.recycleIcons();
		super.onDestroy();
	}
}
