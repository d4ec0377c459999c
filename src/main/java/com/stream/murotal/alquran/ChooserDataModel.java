/*
 * Keeps the activities that answer the share intent, together with a history of timed, weighted
 * choices, and re-sorts the activities through the ranker whenever either changes. The constructor
 * reads the history file once, before any intent is set. setIntent must come before
 * chooseActivity, because chooseActivity copies the stored intent. Each choice or change of
 * default adds a record, trims the history, rewrites the file, re-sorts the activities and then
 * notifies observers, in that order.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities that handle the share intent, ranked by ActivityRanker from the choices kept in
 * the history file (an XML file in the app's files). Observers hear of every change.
 */
final class ChooserDataModel extends DataSetObservable {
	/**
	 * addHistory drops the oldest records until no more than this many remain, and only then
	 * writes the file.
	 */
	private static final int HISTORY_MAX_SIZE = 50;
	/**
	 * Weight of an ordinary choice; setDefaultActivity computes its own, larger weight.
	 */
	private static final float DEFAULT_WEIGHT = 1.0F;
	// weight added over the current default when another activity is made the default
	private static final int DEFAULT_ACTIVITY_INFLATION = 5;

	private final Context context;
	private final String historyFileName;
	/**
	 * Kept in ranked order after every sort, so index 0 is the default activity.
	 */
	private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
	/**
	 * Oldest first: records are appended at the end, and trimming removes index 0.
	 */
	private final List<TimedActivityWeight> history = new ArrayList<TimedActivityWeight>();
	private final ListsCallback ranker = new ActivityRanker(this, (byte) 0);
	/**
	 * Null until setIntent stores it; chooseActivity copies it and adds the chosen component.
	 */
	private Intent intent;

	ChooserDataModel(Context context, String historyFileName) {
		// The application context outlives any activity that creates this model, so holding it
		// keeps no screen alive.
		this.context = context.getApplicationContext();
		this.historyFileName = historyFileName;
		// The history is loaded before any intent arrives, so the first sort in setIntent already
		// uses it.
		readHistory();
	}

	public final void setIntent(Intent intent) {
		this.intent = intent;
		activities.clear();
		for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
			activities.add(new WeightedResolveInfo(this, resolveInfo));
		}
		// The sort comes before notifyChanged, so observers only ever see the ranked order.
		sortActivities();
		notifyChanged();
	}

	public final int getActivityCount() {
		return activities.size();
	}

	public final ResolveInfo getActivity(int index) {
		return activities.get(index).resolveInfo;
	}

	public final int getActivityIndex(ResolveInfo activity) {
		for (int i = 0; i < activities.size(); i++) {
			// Matches by reference, so only the very object getActivity returned is found; an
			// equal copy gives -1.
			if (activities.get(i).resolveInfo == activity) {
				return i;
			}
		}
		return -1;
	}

	public final ResolveInfo getDefaultActivity() {
		// Null when no activity handles the intent.
		return activities.isEmpty() ? null : activities.get(0).resolveInfo;
	}

	/** Records the choice in the history and returns the share intent aimed at that activity. */
	public final Intent chooseActivity(int index) {
		final ComponentName chosen = componentOf(activities.get(index));
		addHistory(new TimedActivityWeight(chosen, System.currentTimeMillis(), DEFAULT_WEIGHT));
		// The copy leaves the stored intent without a component, so later choices start from the
		// same intent.
		return new Intent(intent).setComponent(chosen);
	}

	/** Weighs the activity at index above the current default, so that it ranks first. */
	public final void setDefaultActivity(int index) {
		final WeightedResolveInfo newDefault = activities.get(index);
		// Example: with the default at weight 8 and the chosen activity at 3, the record weighs 8
		// - 3 + 5 = 10. Choosing index 0 itself gives 5.
		final float weight = activities.get(0).weight - newDefault.weight + DEFAULT_ACTIVITY_INFLATION;
		addHistory(new TimedActivityWeight(componentOf(newDefault), System.currentTimeMillis(), weight));
	}

	private static ComponentName componentOf(WeightedResolveInfo activity) {
		return new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
	}

	private void addHistory(TimedActivityWeight record) {
		history.add(record);
		// A loop, not a single removal, because readHistory applies no cap and the file may hold
		// more than 50 records.
		while (history.size() > HISTORY_MAX_SIZE) {
			history.remove(0);
		}
		writeHistory();
		sortActivities();
		notifyChanged();
	}

	private void sortActivities() {
		// Skipped while no intent has matched anything, so the ranker always gets a non-empty
		// list.
		if (!activities.isEmpty()) {
			ranker.onListsLoaded(activities, history);
		}
	}

	private void readHistory() {
		try {
			// On first use the file does not exist yet; the resulting IOException is caught below.
			final FileInputStream in = context.openFileInput(historyFileName);
			try {
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Every historical-record element is read wherever it sits, in file order, which
				// is oldest first; all other elements are skipped.
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
						history.add(new TimedActivityWeight(parser.getAttributeValue(null, "activity"),
								Long.parseLong(parser.getAttributeValue(null, "time")),
								Float.parseFloat(parser.getAttributeValue(null, "weight"))));
					}
				}
			} finally {
				// Closed even when parsing fails partway; records read before the failure stay in
				// the history.
				in.close();
			}
		} catch (IOException | XmlPullParserException e) {
			// no history yet, or an unreadable one: the activities keep their order
		}
	}

	private void writeHistory() {
		try {
			// Every call rewrites the whole file with the current history.
			final FileOutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			try {
				final XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (TimedActivityWeight record : history) {
					serializer.startTag(null, "historical-record");
					serializer.attribute(null, "activity", record.component.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write is only logged; the in-memory history and the sort still go ahead.
			android.util.Log.e("ChooserDataModel", "cannot write the share history " + historyFileName, e);
		}
	}
}
