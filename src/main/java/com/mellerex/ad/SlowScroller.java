/*
 * Scroller whose every scroll lasts the stored duration, 1500 ms by default; both startScroll
 * overloads ignore any duration passed in, so only setDuration changes page-scroll speed.
 */
package com.mellerex.ad;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class SlowScroller extends Scroller {
  final AdvertViewPager pager;
  private int duration = 1500;

  public SlowScroller(AdvertViewPager pager, Context context, Interpolator interpolator) {
    super(context, interpolator);
    this.pager = pager;
  }

  public final void setDuration(int duration)
  {
    this.duration = duration;
  }

  public final void startScroll(int startX, int startY, int dx, int dy)
  {
    super.startScroll(startX, startY, dx, dy, this.duration);
  }

  public final void startScroll(int startX, int startY, int dx, int dy, int duration)
  {
    super.startScroll(startX, startY, dx, dy, this.duration);
  }
}
