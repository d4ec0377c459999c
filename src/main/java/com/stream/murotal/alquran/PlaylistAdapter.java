/*
 * setPlaylist and setCache replace the data source and call notifyDataSetChanged so the list
 * redraws. getCount is the only method that checks for a missing playlist. getView reuses recycled
 * rows and fills every text view of the row layout on each call, so old values never show in a
 * recycled row. With no cache, the state column is blank.
 */
package com.stream.murotal.alquran;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The list screens' adapter: a row per track of the playlist, in the podcast's row layout, with
 * the track's title, description, date and its state in the download cache (none while the cache
 * service is not bound).
 */
public class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayout;
	private Playlist playlist;
	private KeyValueCache cache;

	public PlaylistAdapter(Context context, Playlist playlist, KeyValueCache cache, int rowLayout) {
		this.context = context;
		this.playlist = playlist;
		this.cache = cache;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public void setCache(KeyValueCache cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no playlist the list shows no rows, so getItem and getView are not called.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the playlist is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none can be reused. attachToRoot is false because the
			// list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		// The position always comes from the list view and is below getCount, so getItem finds a
		// track.
		final AudioItem item = playlist.getItem(position);
		((TextView) convertView.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.row_description)).setText(item.getDescription());
		// A date DateParser cannot read gives null, and the date column is left blank.
		final Date date = DateParser.parse(item.getDate());
		((TextView) convertView.findViewById(R.id.row_date)).setText(date != null
				? DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) : "");
		((TextView) convertView.findViewById(R.id.row_cache_state)).setText(cache != null ? cache.getObject(item.getUri()).getLabel(context) : "");
		return convertView;
	}
}
