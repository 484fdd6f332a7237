/*
 * Sorts map entries whose values are JSONObjects by their KEY_COUNT integer, largest count first;
 * ScanResultTask uses it to order its commerce AP list.
 */
package com.lorleza.wlan.sdk.connection;

import java.util.Comparator;
import java.util.Map;

import com.lorleza.wlan.sdk.config.Constants;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonCountComparator
	implements Comparator
{
	private static int compareEntries(Map.Entry first, Map.Entry second)
	{
		int difference = 0;
		try
		{
			// Second minus first gives descending order. Example: counts 3 and 7 give 7 - 3 = 4,
			// so the entry with 7 sorts first. A missing or non-integer count leaves 0, so the
			// pair counts as equal.
			difference = ((JSONObject)second.getValue()).getInt(Constants.KEY_COUNT)
					- ((JSONObject)first.getValue()).getInt(Constants.KEY_COUNT);
		}
		catch (JSONException ignored)
		{
		}
		return difference;
	}

	@Override
	public final int compare(Object first, Object second)
	{
		return compareEntries((Map.Entry)first, (Map.Entry)second);
	}
}
