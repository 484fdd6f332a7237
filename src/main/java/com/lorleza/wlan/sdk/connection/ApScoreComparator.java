/*
 * Sorts map entries whose values are JSON objects by score, highest first, and breaks ties by
 * count, also highest first.
 */
package com.lorleza.wlan.sdk.connection;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.config.Constants;

final class ApScoreComparator implements Comparator {
	private static int compareEntries(Map.Entry entry1, Map.Entry entry2) {
		try {
			int score1 = ((JSONObject) entry1.getValue())
					.getInt(Constants.scoreKey);
			int score2 = ((JSONObject) entry2.getValue())
					.getInt(Constants.scoreKey);

			if (score1 != score2) {
				// Subtracting in reverse order gives a descending sort: scores 80 and 60 give 60 -
				// 80 = -20, so the 80 entry comes first.
				return score2 - score1;
			} else {
				int count2 = ((JSONObject) entry2.getValue())
						.getInt(Constants.KEY_COUNT);

				int count1 = ((JSONObject) entry1.getValue())
						.getInt(Constants.KEY_COUNT);

				return count2 - count1;
			}
		} catch (Throwable ignored) {
		}
		// A value without a score or count field, or one that is not a JSONObject, ends here, and
		// the two entries count as equal.
		return 0;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		return compareEntries((Map.Entry) object1, (Map.Entry) object2);
	}
}
