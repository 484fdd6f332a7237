/*
 * Called with the clicked view when SureCancelDialog's sure button is pressed.
 */
package com.mellerex.freewifi.util;

import android.view.View;

public interface SureListener
{
  void onSure(View v);
}
