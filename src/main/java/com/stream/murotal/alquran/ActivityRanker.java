/*
 * Scores each available activity from a history list, then sorts the available list in place.
 * Available entries are indexed by package name with their weights reset to zero. Each history
 * record whose package is in that index adds its weight times a factor that starts at 1.0 and
 * shrinks as matches are found.
 */
package com.stream.murotal.alquran;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityRanker
	implements ListsCallback
{
	final ChooserDataModel model;

	private final Map entriesByPackage;

	private ActivityRanker(ChooserDataModel model)
	{
		this.model = model;
		entriesByPackage = new HashMap();
	}

	@Override
	public final void onListsLoaded(List availableList, List historyList)
	{
		Map map;
		int i;
		int j;
		float f;
		int k;
		f = 1.0F;
		map = entriesByPackage;
		// Clearing first drops entries from an earlier call. If two available entries share a
		// package, the later one replaces the earlier in the map, so only the later one collects
		// history weight.
		map.clear();
		j = availableList.size();
		i = 0;
		while(i < j)
		{
			WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)availableList.get(i);
			weightedresolveinfo.weight = 0.0F;
			map.put(weightedresolveinfo.resolveInfo.activityInfo.packageName, weightedresolveinfo);
			i++;
		}
		// Most recent history entries weigh the most; each older one counts 5% less
		k = historyList.size() - 1;
		for(; k >= 0; k--)
		{
			TimedActivityWeight timedactivityweight = (TimedActivityWeight)historyList.get(k);
			WeightedResolveInfo weightedresolveinfo1 = (WeightedResolveInfo)map.get(timedactivityweight.component.getPackageName());
			if(weightedresolveinfo1 != null)
			{
				weightedresolveinfo1.weight = weightedresolveinfo1.weight + timedactivityweight.weight * f;
				// The factor shrinks only on a match. Two matching records of weight 1 add 1.0 and
				// then 0.95, and unmatched records between them do not use up a step.
				f *= 0.95F;
			}
		}

		// The order comes from WeightedResolveInfo's own comparison.
		Collections.sort(availableList);
		return;
	}

	ActivityRanker(ChooserDataModel model, byte byte0)
	{
		this(model);
	}
}
