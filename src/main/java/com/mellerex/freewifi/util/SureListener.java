package com.mellerex.freewifi.util;

import android.view.View;

public abstract interface SureListener
{
  public abstract void onSure(View v);
}
