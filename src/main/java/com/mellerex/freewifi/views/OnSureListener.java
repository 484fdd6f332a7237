/*
 * Callback interface with one method, onSure, that receives a View.
 */
package com.mellerex.freewifi.views;

import android.view.View;

public interface OnSureListener {
	
	void onSure(View v);
}
