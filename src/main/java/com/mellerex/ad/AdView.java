/*
 * Shows a rotating banner of ads in a RelativeLayout and records device identifiers in static
 * fields. Each constructor reads styling and behaviour attributes and copies the style values into
 * AdLayout's static defaults, which every AdLayout made later shares. requestFreshAds sets the
 * requesting flag and starts an AdFetchThread. requestAds asks AdApi at most three times, and
 * loadStoredAds refills adList from StatDatabase and posts an AdDisplayRunnable. displayAd puts
 * the ads into two AdLayouts or a pager, and playTransition animates the change and clears the
 * flag. A Timer runs AdRotateTask every requestIntervalMs and is started or stopped through
 * updateRefreshTimer.
 */
package com.mellerex.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AdView extends RelativeLayout {
  /**
   * These identifier fields are static and every constructor assigns them, so the AdView built
   * last sets the values that all instances see.
   */
  public static String deviceId;
  public static String subscriberId;
  public static String deviceModel;
  public static String screenResolution;
  
  /**
   * Height in density-independent units, used when the XML gives no positive height. At density
   * 1.5 it becomes (int)(54 * 1.5) = 81 pixels.
   */
  public static int defaultHeight = 54;
  
  /**
   * Refresh interval in seconds, used as the XML default. setRequestInterval turns it into 5000
   * ms.
   */
  public static int defaultRequestInterval = 5;  

  /**
   * Copied into appId and appSecret only in the constructor, so setAdInitParams has to run before
   * the view is created or inflated.
   */
  public static String initAppId = "";  
  public static String initAppSecret = "";  
  /**
   * Sent with each AdApi request, used as the key for StatDatabase lookups, and stamped onto every
   * AdInfo that loadStoredAds loads.
   */
  public String requestKey ="";            
  public String provinceCode = null;       
  public String cityCode = null;
  public String bssid = null; 
  /**
   * Height in pixels. onMeasure forces it as the view height, and every child layout gets it. It
   * is set only when attributes are present, so a view built from code keeps 0 until setAdheight
   * is called.
   */
  public int adHeight;
  int animationIndex = 1;
  String appId = "";
  String appSecret = "";
  String adLabel = "Ads by Example";
  
  /**
   * Non-null only when the hasControlButton attribute is true. Its presence is what makes
   * displayAd create the close button.
   */
  Bitmap closeButtonBitmap = null;   
  ImageView closeButton=null;      
  /**
   * The transition animations are built on first use in playTransition and then reused for later
   * transitions.
   */
  AnimationSet firstOutAnim;    
  AnimationSet firstInAnim;      
  AnimationSet secondOutAnim;   
  AnimationSet secondInAnim;    
  AnimationSet thirdOutAnim;    
  AnimationSet thirdInAnim;     
  AnimationSet fourthOutAnim;   
  AnimationSet fourthInAnim;    
  Rotate3dAnimation rotateAnim;     
  Rotate3dAnimation flipAnimAlt;    
  AlphaAnimation fadeAnim;          
  AdLoadedListener adLoadedListener; 
  OnClickAd onClickAd=null;            
  private Timer refreshTimer;            
  /**
   * Zero disables the refresh timer. Any other value is the period in milliseconds, and the timer
   * keeps the value it was created with.
   */
  int requestIntervalMs;                
  private int backgroundColor;           
  private int textColor;                 
  /**
   * Guards against parallel fetches. requestFreshAds sets it, and playTransition or
   * clearRequesting clears it. While it is set, resetRequestCounts does nothing.
   */
  boolean requesting;                    
  private boolean goneWithoutAd = false;   
  private boolean hasControlButton = false; 
  /**
   * Holds AdInfo objects as a raw list. onDetachedFromWindow empties it.
   */
  ArrayList adList = new ArrayList();                                 
  ArrayList cachedAds=null;                                            
  ArrayList<AdInfo> adResults = null;
  int adCounter=0;                                                    
  boolean windowHasFocus = true;                                       
  private boolean testing = false;                                    
  Object[] lockHolder = new Object[1];
  /**
   * Counts AdApi calls. requestAds stops calling once the count reaches 3, and resetRequestCounts
   * sets it back to 0.
   */
  int requestCount = 0; 
  Context context;                      
  boolean attachedToWindow;             
  Handler handler;         
  
  public Class jumpActivity=null; 
  
  AdvertViewPager viewPager = null;
  /**
   * A viewPagerMode of 1 selects the pager. Any other value uses the two layouts. An animationMode
   * of -1 swaps ads without animation, 1 always uses the slide-up transition, and any other value
   * picks one at random.
   */
  int viewPagerMode = 0;
  int animationMode = 0;
  Drawable focusIndicator = null;
  Drawable loseFocusIndicator = null;
  
  /**
   * The layout created first sits below the later one in drawing order. hasAd reports whether
   * previousAdView exists.
   */
  AdLayout previousAdView;              
  AdLayout nextAdView;                  
  /**
   * No attributes are read on this path, so adHeight stays 0 and the AdLayout static defaults are
   * left as they are.
   */
  public AdView(Context context)
  {
    this(context, null, 0);
  }
  
  public AdView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  private AdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, 0);
    this.context = context;
    // TelephonyManager needs the phone-state permission for these calls. A null or empty
    // subscriber id is replaced with a fixed fallback value.
    String id = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    subscriberId = ((id == null) || ("".equals(id)) ? "460030000000000" : id);
    deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    String model = Build.MODEL;
    // When the build model is "sdk", a fixed model name is stored instead.
    deviceModel = ("sdk".equals(model) ? "XT883" : model);
    WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    // Width and height of the default display joined by "*", e.g. "720*1280".
    screenResolution = m.getDefaultDisplay().getWidth() + "*" + m.getDefaultDisplay().getHeight();
    
    this.appId = initAppId;
    this.appSecret = initAppSecret;
    this.attachedToWindow = false;
    setFocusable(true);
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    setClickable(true);
    
    // These locals start from the current AdLayout statics. They are overridden from attributes,
    // and written back, only when attrs is non-null.
    int backgroundColor = AdLayout.defaultBackgroundColor;int textMainColor = AdLayout.defaultMainTextColor;int textSubColor = AdLayout.defaultSubTextColor;
    float textMainSize = AdLayout.baseTextSize; float textSubSize = AdLayout.baseTextSize;
    
    int imageTextMainColor = AdLayout.defaultMainTextColor; int imageTextSubColor = AdLayout.defaultSubTextColor;
    float imageTextMainSize = AdLayout.baseTextSize; float imageTextSubSize = AdLayout.baseTextSize;
    
    if (null != attrs) {
      // Attributes are looked up in the namespace URI built from the app's own package name, so
      // the layout XML has to declare that namespace.
      String uri = "http://schemas.android.com/apk/res/" + context.getPackageName();
      backgroundColor = attrs.getAttributeUnsignedIntValue(uri, "backgroundColor", AdLayout.defaultBackgroundColor);
      textMainColor = attrs.getAttributeUnsignedIntValue(uri, "textMainColor", AdLayout.defaultMainTextColor);
      textSubColor = attrs.getAttributeUnsignedIntValue(uri, "textSubColor", AdLayout.defaultSubTextColor);
      textMainSize = attrs.getAttributeFloatValue(uri, "textMainSize", AdLayout.defaultTextSize);
      textSubSize = attrs.getAttributeFloatValue(uri, "textSubSize", AdLayout.smallTextSize);
      
      imageTextMainColor = attrs.getAttributeIntValue(uri, "imageTextMainColor", AdLayout.imageTextMainColor);
      imageTextSubColor = attrs.getAttributeIntValue(uri, "imageTextSubColor", AdLayout.imageTextSubColor);
      imageTextMainSize = attrs.getAttributeFloatValue(uri, "imageTextMainSize", AdLayout.defaultTitleSize);
      imageTextSubSize = attrs.getAttributeFloatValue(uri, "imageTextSubSize", AdLayout.defaultSubtitleSize);
      // The value is in seconds and goes through setRequestInterval further down, which validates
      // it and converts it to milliseconds.
      int autoIntervalTime = attrs.getAttributeIntValue(uri, "refreshInterval", defaultRequestInterval);
      this.animationMode =attrs.getAttributeIntValue(uri, "isAnimation", 0);
      this.viewPagerMode = attrs.getAttributeIntValue(uri, "viewpagerflag", 0);
      
      try
      {
        int resourseId = attrs.getAttributeResourceValue(uri, "indicatorFocus", -1);
        if (-1 != resourseId) {
          this.focusIndicator = this.context.getResources().getDrawable(resourseId);
        }
      } catch (Exception ex) {
        // a missing indicator drawable is ignored
      }
      try {
        int resourseId = attrs.getAttributeResourceValue(uri, "indicatorloseFocus", -1);
        if (-1 != resourseId) {
          this.loseFocusIndicator = this.context.getResources().getDrawable(resourseId);
        }
      } catch (Exception ex) {
        // a missing indicator drawable is ignored
      }
      setRequestInterval(autoIntervalTime);
      
      // The XML default is the current flag, which is false during construction.
      boolean goneWithoutAd = attrs.getAttributeBooleanValue(uri, "isGoneWithoutAd", 
        isGoneWithoutAd());
      // Hiding the view right away means it stays GONE until the host makes it visible again.
      setGoneWithoutAd(goneWithoutAd);
      if (goneWithoutAd) {
        setVisibility(View.GONE);
      }
      this.testing = attrs.getAttributeBooleanValue(uri, "testing", false);
      this.hasControlButton = attrs.getAttributeBooleanValue(uri, "hasControlButton", this.hasControlButton);
      if (this.hasControlButton) {
        // On screens wider than 720 pixels, the close.png resource next to this class is scaled to
        // 200 by 200 pixels. Otherwise it keeps its natural size.
        if (context.getResources().getDisplayMetrics().widthPixels > 720) {
          Bitmap originalImage = BitmapFactory.decodeStream(AdView.class.getResourceAsStream("close.png"));
          
          this.closeButtonBitmap = Bitmap.createScaledBitmap(originalImage, 200, 200, true);
        } else {
          this.closeButtonBitmap = BitmapFactory.decodeStream(AdView.class.getResourceAsStream("close.png"));
        }
        
      }
      
      // The height is given in density-independent units. For example, 50 at density 2.0 gives 100
      // pixels, and 0 or a missing value falls back to defaultHeight.
      int value = attrs.getAttributeIntValue(uri, "height", 0);
      if (value > 0)
        this.adHeight = ((int)(value * context.getResources().getDisplayMetrics().density));
      else {
        this.adHeight = ((int)(defaultHeight * context.getResources().getDisplayMetrics().density));
      }
      
      // These are static fields, so the written values apply to every AdLayout created afterwards,
      // whichever AdView creates it.
      AdLayout.defaultBackgroundColor = backgroundColor;
      AdLayout.defaultMainTextColor = textMainColor;
      AdLayout.defaultTextSize = textMainSize;
      AdLayout.defaultSubTextColor = textSubColor;
      AdLayout.smallTextSize = textSubSize;
      
      AdLayout.imageTextMainColor = imageTextMainColor;
      AdLayout.defaultTitleSize = imageTextMainSize;
      AdLayout.imageTextSubColor = imageTextSubColor;
      AdLayout.defaultSubtitleSize = imageTextSubSize;
    }
    // No ad layout exists yet, so these calls only store opaque colours and invalidate.
    setTextColor(textMainColor);
    setBackgroundColor(backgroundColor);
    // Handler() binds to the constructing thread's Looper, so the display runnable that
    // loadStoredAds posts runs on that thread.
    if (this.handler == null) {
      this.handler = new Handler();
    }
  }
  
  // Shows the ad at the given index, either as a pair of ad layouts or inside a view pager.
  static void displayAd(AdView view, int index)
  {
    // In two-layout mode, the layout below shows the ad before index and the layout on top shows
    // the ad at index. In pager mode, the whole list is handed to a new pager.
    Context context = view.getContext();
    if (1 != view.viewPagerMode) {
      int previousIndex;
      // Traced for a list of 4: index 0 gives 3 (wrapping around), index 3 gives 2, index 2 gives
      // 1, and index 1 gives 0.
      if (index == 0 && view.adList.size() > 0) {
        previousIndex = view.adList.size() - 1;
      } else if (index - 1 > 0) {
        previousIndex = index - 1;
      } else {
        previousIndex = 0;
      }
      if (previousIndex < 0 || view.adList.size() <= previousIndex) {
        previousIndex = 0;
      }
      // An empty list leaves any existing layouts untouched and adds no close button.
      if (view.adList.size() <= 0) {
        return;
      }
      // Each layout is created and added only once, and later calls just swap in new ad data. The
      // width matches the parent, and the height is always adHeight.
      if (view.previousAdView == null) {
        view.previousAdView = new AdLayout((AdInfo) view.adList.get(previousIndex), context, view, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view.adHeight);
        view.previousAdView.setLayoutParams(params);
        view.addView(view.previousAdView);
      } else if (index >= 0 && index < view.adList.size()) {
        // An index outside the list leaves the existing layouts with their old content.
        view.previousAdView.updateAd((AdInfo) view.adList.get(previousIndex), context, false);
      }
      if (view.nextAdView == null) {
        view.nextAdView = new AdLayout((AdInfo) view.adList.get(index), context, view, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view.adHeight);
        view.nextAdView.setLayoutParams(params);
        view.addView(view.nextAdView);
      } else if (index >= 0 && index < view.adList.size()) {
        view.nextAdView.updateAd((AdInfo) view.adList.get(index), context, true);
      }
      // Both layouts are made visible here, and playTransition decides which one stays shown.
      view.previousAdView.setVisibility(View.VISIBLE);
      view.nextAdView.setVisibility(View.VISIBLE);
    }
    if (1 == view.viewPagerMode) {
      // The layouts are removed from the view but their fields stay set, so hasAd stays true in
      // pager mode.
      if (view.previousAdView != null) {
        view.removeView(view.previousAdView);
      }
      if (view.nextAdView != null) {
        view.removeView(view.nextAdView);
      }
      if (view.viewPager != null) {
        view.removeAllViews();
        view.closeButton = null;
      }
      view.viewPager = null;
      if (view.viewPager != null) {
        boolean attached = false;
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
          if (view.getChildAt(i) == view.viewPager) {
            attached = true;
            break;
          }
        }
        if (!attached) {
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view.adHeight);
          view.addView(view.viewPager, params);
        }
      } else {
        // Because viewPager was set to null just above, this branch builds a new pager on every
        // call in this mode. The pager takes the current indicator drawables and the refresh
        // interval as its scroll interval.
        view.viewPager = new AdvertViewPager(view.context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view.adHeight);
        view.viewPager.setIndicatorDrawables(view.focusIndicator, view.loseFocusIndicator);
        view.viewPager.setScrollInterval(view.requestIntervalMs);
        view.addView(view.viewPager, params);
      }
      view.viewPager.setAds(view.adList, view);
      view.viewPager.setVisibility(View.VISIBLE);
      view.invalidate();
    }
    // The close button is created once (in pager mode again after removeAllViews dropped it), sized
    // to its content, and pinned to the top-right corner.
    if (view.closeButtonBitmap != null && view.closeButton == null) {
      view.closeButton = new ImageView(context);
      view.closeButton.setOnClickListener(new CloseClickListener(view));
      view.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
      view.closeButton.setImageBitmap(view.closeButtonBitmap);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      view.closeButton.setLayoutParams(params);
      view.addView(view.closeButton);
    }
  }
  
  // Plays the transition between the previous and the next ad layout, then clears the requesting flag.
  static void playTransition(AdView view, int visibility, boolean firstShow)
  {
    // The requesting flag is cleared only inside this block, so with no next layout it stays as it
    // was.
    if (view.nextAdView != null) {
      try {
        // Only a visible view gets a transition. On the first show the whole view fades in over 800
        // ms, but only while attached to a window.
        if (visibility == View.VISIBLE) {
          if (firstShow) {
            if (view.attachedToWindow) {
              AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
              animation.setDuration(800L);
              animation.startNow();
              animation.setFillAfter(true);
              animation.setInterpolator(new AccelerateInterpolator());
              view.startAnimation(animation);
            }
          } else {
            // Math.random() * 1000 truncates to 0..999, and % 6 gives 0..5. Values 0 to 3 each
            // come from 167 inputs and values 4 and 5 from 166.
            view.animationIndex = (int) (Math.random() * 1000.0) % 6;
            // With animationMode -1 the lower layout is hidden at once, so the ad on top appears
            // with no animation.
            if (-1 == view.animationMode) {
              view.previousAdView.setVisibility(View.GONE);
              view.nextAdView.setVisibility(View.VISIBLE);
            } else {
              if (1 == view.animationMode) {
                view.animationIndex = 1;
              }
              switch (view.animationIndex) {
                case 0: {
                  view.nextAdView.setVisibility(View.VISIBLE);
                  view.previousAdView.setVisibility(View.GONE);
                  // The rotation pivots around the view centre at a depth of -0.4 of the width.
                  // For a width of 480 that is a centre x of 240 and a depth of -192. The values
                  // are recomputed each time because the size can change.
                  float centerX = view.getWidth() / 2.0F;
                  float centerY = view.getHeight() / 2.0F;
                  float depthZ = -0.4F * view.getWidth();
                  if (view.rotateAnim == null) {
                    view.rotateAnim = new Rotate3dAnimation(0.0F, 90.0F, centerX, centerY, depthZ, true);
                    view.rotateAnim.setDuration(240L);
                    view.rotateAnim.setFillAfter(true);
                    view.rotateAnim.setInterpolator(new AccelerateInterpolator());
                    view.rotateAnim.setAnimationListener(new AnimationEndListener(view));
                  } else {
                    view.rotateAnim.setCenterAndDepth(centerX, centerY, depthZ);
                  }
                  view.nextAdView.startAnimation(view.rotateAnim);
                  break;
                }
                case 1:
                  if (view.firstOutAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    // The old ad slides up by one parent height and
                    // fades out, while the new one rises from below and fades in.
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F));
                    set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.firstOutAnim = set;
                  }
                  if (view.firstInAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.firstInAnim = set;
                  }
                  view.previousAdView.startAnimation(view.firstOutAnim);
                  view.nextAdView.startAnimation(view.firstInAnim);
                  break;
                case 2:
                  // The old ad slides down by one parent height while the new one comes in from
                  // above.
                  if (view.secondOutAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F));
                    set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.secondOutAnim = set;
                  }
                  if (view.secondInAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.secondInAnim = set;
                  }
                  view.previousAdView.startAnimation(view.secondOutAnim);
                  view.nextAdView.startAnimation(view.secondInAnim);
                  break;
                case 3:
                  // The old ad slides left by one parent width while the new one comes in from the
                  // right.
                  if (view.thirdOutAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.thirdOutAnim = set;
                  }
                  if (view.thirdInAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.thirdInAnim = set;
                  }
                  view.previousAdView.startAnimation(view.thirdOutAnim);
                  view.nextAdView.startAnimation(view.thirdInAnim);
                  break;
                case 4:
                  // The old ad slides right while the new one comes in from the left.
                  if (view.fourthOutAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.fourthOutAnim = set;
                  }
                  if (view.fourthInAnim == null) {
                    AnimationSet set = new AnimationSet(view.context, null);
                    set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
                    set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                    set.setFillAfter(true);
                    set.setDuration(800L);
                    view.fourthInAnim = set;
                  }
                  view.previousAdView.startAnimation(view.fourthOutAnim);
                  view.nextAdView.startAnimation(view.fourthInAnim);
                  break;
                case 5:
                  // Both layouts stay visible. The upper layout fades in over 1000 ms and covers
                  // the lower one.
                  if (view.fadeAnim == null) {
                    AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                    animation.setDuration(1000L);
                    animation.setFillAfter(true);
                    animation.setInterpolator(new AccelerateInterpolator());
                    view.fadeAnim = animation;
                  }
                  view.previousAdView.setVisibility(View.VISIBLE);
                  view.nextAdView.setVisibility(View.VISIBLE);
                  view.nextAdView.startAnimation(view.fadeAnim);
                  break;
                default:
                  break;
              }
            }
          }
        }
      } catch (Exception e) {
        // Any failure while animating is logged and not rethrown. The finally block still clears
        // requesting.
        Log.e("AdMellerex SDK", "Unhandled exception placing AdContainer into AdView.", e);
      } finally {
        view.requesting = false;
      }
    }
  }
  
  // Replaces the ad list with the stored ads for the request key and shows them.
  static void loadStoredAds(AdView view)
  {
    // The stored ads for the current requestKey replace the whole list.
    ArrayList list = StatDatabase.getInstance(view.context).loadAds(view.context, view.requestKey);
    view.adList.clear();
    view.adList.addAll(list);
    int size = view.adList.size();
    // Each AdInfo gets the current jump activity, click callback and request key, so values set
    // later only affect ads loaded afterwards.
    for (int i = 0; i < size; i++) {
      ((AdInfo) view.adList.get(i)).targetClass = view.jumpActivity;
      ((AdInfo) view.adList.get(i)).clickListener = view.onClickAd;
      ((AdInfo) view.adList.get(i)).setRequestKey(view.requestKey);
    }
    // An empty result leaves adList empty and posts nothing, so the layouts keep showing whatever
    // they last drew.
    if (list.size() > 0) {
      view.handler.post(new AdDisplayRunnable(view));
    }
  }
  
  // Requests ads from the server; gives up (returns null) after three requests.
  static ArrayList requestAds(AdView view)
  {
    ArrayList list;
    // With counts 0, 1 and 2 AdApi is called and the count incremented, whatever the result. At 3
    // null is returned without calling it.
    if (view.requestCount > 2) {
      list = null;
    } else {
      list = AdApi.requestAds(view, view.appId, view.appSecret, view.bssid, view.requestKey, view.provinceCode, view.cityCode);
      view.requestCount++;
    }
    return list;
  }
  
  static int getBaseVisibility(AdView view)
  {
    // Returns the platform visibility and skips the goneWithoutAd rule in the overridden
    // getVisibility.
    return view.baseVisibility();
  }
  
  static void clearRequesting(AdView view)
  {
    view.requesting = false;
  }
  
  static void stopRefreshTimer(AdView view)
  {
    view.updateRefreshTimer(false);
  }
  
  public void setRequestParams(String bssid,String requestKey, String provinceCode, String cityCode)
  {
    // These values are read by the next requestAds or loadStoredAds call. Ads already loaded keep
    // the old request key.
    this.requestKey = requestKey;
    this.provinceCode = provinceCode;
    this.cityCode = cityCode;
    this.bssid = bssid;
  }
  
  /**
   * bssid keeps its previous value.
   */
  public void setRequestParams(String requestKey, String provinceCode, String cityCode)
  {
    this.requestKey = requestKey;
    this.provinceCode = provinceCode;
    this.cityCode = cityCode;
  }
  
  protected void onAttachedToWindow()
  {
    // Set before the superclass call. playTransition only plays the first-show fade while this is
    // true.
    this.attachedToWindow = true;
    
    super.onAttachedToWindow();
  }
  

  /**
   * Stored ads are dropped and the rotation timer stopped on detach, so the next display needs a
   * new load (resetRequestCounts, a visible setVisibility or regained focus starts the timer again).
   */
  protected void onDetachedFromWindow()
  {
    updateRefreshTimer(false);
    if (this.adList != null) {
      this.adList.clear();
    }
    if (this.cachedAds != null) {
      this.cachedAds.clear();
    }
    this.attachedToWindow = false;
    super.onDetachedFromWindow();
  }
  
  public static void setLoadURL(String loadURL) {
    // Static, so the new base URL applies to every AdView.
    AdApi.setBaseUrl(loadURL);
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int w = getMeasuredWidth();
    // Only the measured width is kept. The height is always adHeight, whatever height the parent
    // offers.
    int h = this.adHeight;
    setMeasuredDimension(w, h);
  }
  
  public static void setAdInitParams(String appId, String appSecret)
  {
    initAppId = appId;
    initAppSecret = appSecret;
  }
  

  public void onWindowFocusChanged(boolean hasWindowFocus)
  {
    // Gaining focus starts the timer when an interval is set, and losing focus cancels it.
    this.windowHasFocus = hasWindowFocus;
    updateRefreshTimer(hasWindowFocus);
  }
  
  public void cancelAnimation()
  {
    // Clearing removes the end state that fillAfter holds, so both layouts go back to their
    // untransformed position. Any visibility set by the last transition stays.
    if (null != this.previousAdView) {
      this.previousAdView.clearAnimation();
    }
    if (null != this.nextAdView) {
      this.nextAdView.clearAnimation();
    }
  }
  

  final void updateRefreshTimer(boolean b)
  {
    // Synchronised on the view, so the timer thread and the UI thread cannot create two timers at
    // once. At most one Timer exists. For a 5 s interval, AdRotateTask runs at once on the timer's
    // thread and then every 5000 ms.
    synchronized (this)
    {
      if ((b) && (this.requestIntervalMs > 0)) {
        if (this.refreshTimer == null) {
          this.refreshTimer = new Timer();
          this.refreshTimer.schedule(new AdRotateTask(this), 0L, this.requestIntervalMs);
        }
      } else if (((!b) || (this.requestIntervalMs == 0)) && (this.refreshTimer != null)) {
        this.refreshTimer.cancel();
        this.refreshTimer.purge();
        this.refreshTimer = null;
      }
    }
  }
  
  public List getAdList() {
    return this.adList;
  }
  
  public int getBackgroundColor() {
    return this.backgroundColor;
  }
  
  public int getRequestInterval() {
    // Integer division, so the stored milliseconds convert back to whole seconds, e.g. 5000 gives
    // 5.
    return this.requestIntervalMs / 1000;
  }
  
  public int getTextColor() {
    return this.textColor;
  }
  
  public int getVisibility() {
    // Reports GONE while goneWithoutAd is set and no ad layout has been created yet.
    return (this.goneWithoutAd) && (!hasAd()) ? View.GONE : super.getVisibility();
  }
  
  public boolean hasAd() {
    // Becomes true once the first two-layout display has created the layouts. It stays true after
    // detach empties the list.
    return this.previousAdView != null;
  }
  
  public boolean isGoneWithoutAd() {
    return this.goneWithoutAd;
  }
  
  public boolean isTesting() {
    return this.testing;
  }
  
  public void requestFreshAds()
  {
    // Only one fetch runs at a time. The flag is cleared when playTransition finishes or when
    // clearRequesting is called.
    if (this.requesting) {
      if (Log.isLoggable("AdMellerex SDK", Log.DEBUG)) {
        Log.d("AdMellerex SDK", "Ignoring requestFreshAd() because we are already getting a fresh ad.");
      }
    }
    else {
      this.requesting = true;
      new AdFetchThread(this).start();
    }
  }
  
  /**
   * Has no effect while a fetch is in progress. Otherwise it allows three more AdApi calls and
   * starts the timer if an interval is set.
   */
  public void resetRequestCounts() { if (!this.requesting) {
      this.requestCount = 0;
      updateRefreshTimer(true);
    }
  }
  
  public void setAdLoadedListener(AdLoadedListener listener) {
    this.adLoadedListener = listener;
  }
  
  public void setAdheight(int adHeight) {
    // The value is taken as pixels, not scaled by density as the XML height is. Layouts created
    // later use it, and so does the next measure.
    this.adHeight = adHeight;
  }
  
  public void setBackgroundColor(int color) {
    // The stored colour is always forced opaque, while the layout gets the colour as passed. For
    // 0x00112233, 0xFF112233 is stored and the layout gets 0x00112233. The superclass method is
    // not called, and only the lower layout is updated.
    this.backgroundColor = (0xFF000000 | color);
    if (null != this.previousAdView) {
      this.previousAdView.setBackgroundColor(color);
    }
    invalidate();
  }
  
  public void setGoneWithoutAd(boolean goneWithoutAd) {
    // This only changes what getVisibility reports. The actual visibility is left alone.
    this.goneWithoutAd = goneWithoutAd;
  }
  
  public void setJumpActivity(Class cls){
	  this.jumpActivity=cls;
  }
  
  public void updateCloseButtonForOrientation(View closeBtn)
  {
    Configuration configuration = this.context.getResources().getConfiguration();
    // The button is hidden in landscape and shown in portrait. Other orientation values leave it
    // as it was.
    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      closeBtn.setVisibility(View.GONE);
    } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      closeBtn.setVisibility(View.VISIBLE);
    }
  }
  
  public void setOnClickAd(OnClickAd onClickAd) {
    this.onClickAd=onClickAd;
  }
  
  public void setRequestInterval(int seconds) {
    // 30 becomes 30000 ms, and zero or negative values become 0, which disables refreshing. Values
    // below 3 or above 600 are passed to AdInfo.fail, and if that returns, they are still stored,
    // e.g. 2 becomes 2000 ms.
    if (seconds > 0) {
      if (seconds < 3) {
        AdInfo.fail("AdView.setRequestInterval(" + seconds + ") seconds must be >= 3");
      } else if (seconds > 600) {
        AdInfo.fail("AdView.setRequestInterval(" + seconds + ") seconds must be <= 600");
      }
    }
    else seconds = 0;
    this.requestIntervalMs = (seconds * 1000);
  }
  
  public void setTesting(boolean testing) {
    this.testing = testing;
  }
  
  public void setTextColor(int color) {
    // As with the background colour, the stored value is forced opaque, while the lower layout's
    // title gets the colour as passed.
    this.textColor = (0xFF000000 | color);
    if (null != this.previousAdView) {
      this.previousAdView.setTitleColor(color);
    }
    invalidate();
  }
  
  public void setVisibility(int v) {
    super.setVisibility(v);
    // Only VISIBLE starts the timer. Hiding the view does not stop it; that happens only on focus
    // loss, on detach, or when the interval is 0.
    if (v == View.VISIBLE) {
      updateRefreshTimer(true);
    }
  }

  public void uploadData(Context context)
  {
  	// Starts a StatUploadTask bound to this view and the given context, passing the single
  	// argument "uploaddata".
  	new StatUploadTask(this, context).execute( new String[] { "uploaddata" });  
  }
  
  private int baseVisibility() {
    // Gives the static getBaseVisibility access to the superclass visibility, which the overridden
    // getVisibility would otherwise hide.
    return super.getVisibility();
  }
}
