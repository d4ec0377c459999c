/*
 * Settings screen built from the podcast_prefs XML, plus a static reader for the default play
 * mode. While the screen is shown, each changed list preference shows its selected entry as its
 * summary.
 */
package com.stream.murotal.alquran;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference modePreference;

	/**
	 * Falls back to STREAM when the key is unset; a stored value must be a PlayMode name for
	 * valueOf to accept it.
	 */
	static public PlayMode getDefaultPlayMode(Context context) {

		PlayMode ret = PlayMode.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			String m = prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.
				name());
			ret = PlayMode.valueOf(m);
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		final ActionBar bar = getSupportActionBar();

		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, true, false);
			ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			bar.setHomeButtonEnabled(false);
		}

		// Kept so that onResume can show the current entry as the summary.
		modePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");

	}

	@Override
	protected void onResume() {

		super.onResume();
		modePreference.setSummary(modePreference.getEntry().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			// From here on, onSharedPreferenceChanged keeps the summaries in step with each
			// change.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Only list preferences get a summary update; other kinds are ignored.
		Preference p = findPreference(key);
		if (p instanceof ListPreference) {
			p.setSummary(((ListPreference) p).getEntry());
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
		ActivityHooks.onStop(this);
	}
}
