/*
 * When an animation ends, posts FlipAnimationRunnable so the next ad view starts its flip-in.
 */
package com.mellerex.ad;

import android.view.animation.Animation;

final class AnimationEndListener
  implements Animation.AnimationListener
{
  final AdView adView;

  AnimationEndListener(AdView adView)
  {
    this.adView = adView;
  }

  public final void onAnimationEnd(Animation a)
  {
    adView.post(new FlipAnimationRunnable(adView));
  }

  public final void onAnimationRepeat(Animation a)
  {
  }

  public final void onAnimationStart(Animation a)
  {
  }
}
