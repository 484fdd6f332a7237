/*
 * One-method callback that an AdView calls when its ad load ends.
 */
package com.mellerex.ad;

/**
 * Told when an AdView has loaded its ads: success with the number of ads, or failure with 0.
 */
public interface AdLoadedListener {
	void loadFinish(boolean success, int adCount);
}
