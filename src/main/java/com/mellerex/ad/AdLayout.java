/*
 * Builds an Android ad banner view from an AdInfo record, and builds it again when updateAd is
 * called. bindAd picks a layout by the ad's type: 2 fills the banner with the ad picture at the
 * AdView's height, 1 shows a colored background with one centered title, and 3 shows a small
 * picture on the left with title and subtitle lines that either scroll (AutoScrollTextView) or
 * stay fixed (TextView). Children are tied together through RelativeLayout rules on ids 1
 * (picture), 4 (title) and 5 (subtitle). The layout registers itself as the AdInfo's listener, and
 * its ClickCallback methods post runnables to the UI thread. Styling defaults live in static
 * fields.
 */
package com.mellerex.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The suppression covers FILL_PARENT, setBackgroundDrawable and Display.getWidth, which are used
 * below.
 */
@SuppressWarnings("deprecation")
final class AdLayout extends RelativeLayout implements Animation.AnimationListener,
		ClickCallback {

	private TextView titleView;
	private TextView subtitleView;

	/**
	 * autoScroll is stored here and by updateAd, but bindAd does not read it; the scroll behaviour
	 * comes from the ad's mainIsScroll and subIsScroll values.
	 */
	public AdLayout(com.mellerex.ad.AdInfo ad, Context context, AdView adView,
			boolean autoScroll) {
		super(context);
		// The colors start from the static defaults; bindAd may replace backgroundColor, and
		// textColor is what setPressed gives back to the scrolling text on release.
		this.backgroundColor = defaultBackgroundColor;
		this.textColor = titleColor;
		this.context = null;
		this.autoScroll = true;
		this.context = context;
		this.adView = adView;
		this.autoScroll = autoScroll;
		bindAd(ad, context);
	}

	/**
	 * bindAd reuses cached child views (imageView, titleView, the scrollers) when they exist, so
	 * it must run on a layout whose children were already removed, as the constructor and updateAd
	 * ensure.
	 */
	private void bindAd(com.mellerex.ad.AdInfo ad, Context context) {
		adData = ad;
		// Registering this layout as the ad's listener is what lets onStart and onFinish be called
		// for this ad.
		adData.setListener(this);
		// The click listener reads adData and adView from this object, so it sees whichever ad was
		// bound last.
		setOnClickListener(new AdClickListener(this));
		normalBackground = null;
		pressedBackground = null;
		focusedBackground = null;
		progressBar = null;
		isBusy = false;
		defaultMargin = 5;
		if (ad != null) {
			setFocusable(true);
			setClickable(true);
			if (ad.type == 2) {
				Bitmap bitmap = ad.getPicture();
				if (bitmap != null) {
					if (imageView == null) {
						imageView = new ImageView(context);
						imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
					}
					imageView.setImageBitmap(bitmap);
					// The picture spans the full width and takes its height from the AdView, and
					// FIT_XY stretches the bitmap to fill that box.
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							adView.adHeight);
					imageView.setLayoutParams(layoutParams);
					// Id 1 is the anchor that RIGHT_OF rules in the type 3 layout point at.
					imageView.setId(1);
					imageView.setPadding(0, 0, 0, 0);
					addView(imageView);
					if (progressBar == null)
						progressBar = new ProgressBar(context);
					progressBar.setIndeterminate(true);
					// Spinner size comes from the bitmap, e.g. 600x100 gives 50x50 px.
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							bitmap.getWidth() / 12, bitmap.getHeight() / 2);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					progressBar.setLayoutParams(layoutParams);
					progressBar.setVisibility(View.INVISIBLE);
				}
			} else if (ad.type == 1) {
				// An absent, empty or "default" value falls back to the static default; any other
				// string must be a color Color.parseColor accepts, or it throws
				// IllegalArgumentException.
				if (ad.backColor != null && !ad.backColor.equals("")
						&& !ad.backColor.equals("default"))
					backgroundColor = Color.parseColor(ad.backColor);
				else
					backgroundColor = defaultBackgroundColor;
				setBackgroundColor(backgroundColor);
				int mainTitleColor;
				if (ad.mainTitleColor != null && !ad.mainTitleColor.equals("")
						&& !ad.mainTitleColor.equals("default"))
					mainTitleColor = Color.parseColor(ad.mainTitleColor);
				else
					mainTitleColor = titleColor;
				float mainTitleSize;
				// A size given in the ad must parse as a float, or Float.parseFloat throws
				// NumberFormatException.
				if (ad.mainTitleSize != null && !ad.mainTitleSize.equals("")
						&& !ad.mainTitleSize.equals("default"))
					mainTitleSize = Float.parseFloat(ad.mainTitleSize);
				else
					mainTitleSize = defaultTextSize;
				// subtitle values are parsed but not used by this layout
				if (ad.subTitleColor != null && !ad.subTitleColor.equals("")
						&& !ad.subTitleColor.equals("default"))
					Color.parseColor(ad.subTitleColor);
				if (ad.subTitleSize != null && !ad.subTitleSize.equals("")
						&& !ad.subTitleSize.equals("default"))
					Float.parseFloat(ad.subTitleSize);
				if (ad.mainTitle != null && !ad.mainTitle.equals("")) {
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
					if (titleView == null)
						titleView = new TextView(context);
					titleView.setText(ad.mainTitle);
					titleView.setTextColor(mainTitleColor);
					// setTextSize takes scaled pixels, so a default 20 renders the single title at
					// 30 sp.
					titleView.setTextSize(mainTitleSize+10);
					titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					titleView.setId(4);
					titleView.setSingleLine();
					// With FILL_PARENT in both directions and CENTER_IN_PARENT, the title fills
					// the banner, and the gravity keeps the text at the left and vertically
					// centered.
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					titleView.setLayoutParams(layoutParams);
					addView(titleView);
				}
			} else if (ad.type == 3) {
				if (ad.backColor != null && !ad.backColor.equals("")
						&& !ad.backColor.equals("default"))
					backgroundColor = Color.parseColor(ad.backColor);
				else
					backgroundColor = defaultBackgroundColor;
				setBackgroundColor(backgroundColor);
				int mainTitleColor;
				if (ad.mainTitleColor != null && !ad.mainTitleColor.equals("")
						&& !ad.mainTitleColor.equals("default"))
					mainTitleColor = Color.parseColor(ad.mainTitleColor);
				else
					mainTitleColor = titleColor;
				float mainTitleSize;
				if (ad.mainTitleSize != null && !ad.mainTitleSize.equals("")
						&& !ad.mainTitleSize.equals("default"))
					mainTitleSize = Float.parseFloat(ad.mainTitleSize);
				else
					mainTitleSize = defaultTitleSize;
				int subTitleColor;
				if (ad.subTitleColor != null && !ad.subTitleColor.equals("")
						&& !ad.subTitleColor.equals("default"))
					subTitleColor = Color.parseColor(ad.subTitleColor);
				else
					subTitleColor = subtitleColor;
				float subTitleSize;
				if (ad.subTitleSize != null && !ad.subTitleSize.equals("")
						&& !ad.subTitleSize.equals("default"))
					subTitleSize = Float.parseFloat(ad.subTitleSize);
				else
					subTitleSize = defaultSubtitleSize;
				// Modes are normalized to 1 (AutoScrollTextView) or 2 (plain TextView); any other
				// value becomes defaultLayoutMode, so each branch below creates a view before it
				// is used.
				int mainIsScroll;
				if (ad.mainIsScroll == 1 || ad.mainIsScroll == 2)
					mainIsScroll = ad.mainIsScroll;
				else
					mainIsScroll = defaultLayoutMode;
				int subIsScroll;
				if (ad.subIsScroll == 1 || ad.subIsScroll == 2)
					subIsScroll = ad.subIsScroll;
				else
					subIsScroll = defaultLayoutMode;
				Bitmap bitmap = ad.getPicture();
				if (bitmap != null) {
					if (imageView == null) {
						imageView = new ImageView(context);
						imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
					}
					imageView.setImageBitmap(bitmap);
					// The icon width is 53 dp turned into pixels, e.g. a density of 2.0 gives a
					// width of 106 px, while the height stays the bitmap's own pixel height.
					float scale = context.getResources().getDisplayMetrics().density;
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							(int) (53F * scale),
							bitmap.getHeight());
					imageView.setLayoutParams(layoutParams);
					imageView.setId(1);
					imageView.setPadding(10, 10, 2, 10);
					addView(imageView);
					if (progressBar == null)
						progressBar = new ProgressBar(context);
					progressBar.setIndeterminate(true);
					// The spinner is half the bitmap in each direction, e.g. a 100x100 bitmap
					// gives a 50x50 px spinner.
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							bitmap.getWidth() / 2, bitmap.getHeight() / 2);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					progressBar.setLayoutParams(layoutParams);
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Three cases follow: both lines present, only the main line, or only the sub
				// line; when both strings are missing or empty, no text view is added.
				if (ad.mainTitleBanner != null && ad.subTitleBanner != null
						&& !ad.mainTitleBanner.equals("")
						&& !ad.subTitleBanner.equals("")) {
					if (mainIsScroll == 1) {
						if (titleScroller == null)
							titleScroller = new AutoScrollTextView(context);
						titleScroller.setText(ad.mainTitleBanner);
						titleScroller.setTypeface(typeface);
						titleScroller.setTextColor(mainTitleColor);
						titleScroller.setTextSize(mainTitleSize);
						titleScroller.setGravity(Gravity.LEFT);
						// The title always takes id 4, so the subtitle's BELOW 4 rule can stack it
						// under whichever title view was chosen.
						titleScroller.setId(4);
						titleScroller.setSingleLine();
						titleScroller.speedUp();
						android.view.WindowManager windowmanager = (android.view.WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						// The scroller is set up with the screen width and the text size, and only
						// then told to start scrolling.
						titleScroller.init(
								windowmanager.getDefaultDisplay().getWidth(),
								mainTitleSize);
						titleScroller.startScroll();
					} else if (mainIsScroll == 2) {
						if (titleView == null)
							titleView = new TextView(context);
						titleView.setText(ad.mainTitleBanner);
						titleView.setTypeface(typeface);
						titleView.setTextColor(mainTitleColor);
						titleView.setTextSize(mainTitleSize);
						titleView.setGravity(Gravity.CENTER_HORIZONTAL);
						titleView.setId(4);
						titleView.setSingleLine();
					}
					if (subIsScroll == 1) {
						if (subtitleScroller == null)
							subtitleScroller = new AutoScrollTextView(context);
						subtitleScroller.setText(ad.subTitleBanner);
						subtitleScroller.setTypeface(typeface);
						subtitleScroller.setTextColor(subTitleColor);
						subtitleScroller.setTextSize(subTitleSize);
						subtitleScroller.setGravity(Gravity.LEFT);
						subtitleScroller.setId(5);
						subtitleScroller.setSingleLine();
						subtitleScroller.speedUp();
						android.view.WindowManager windowmanager = (android.view.WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						subtitleScroller.init(
								windowmanager.getDefaultDisplay().getWidth(),
								subTitleSize);
						subtitleScroller.startScroll();
					} else if (subIsScroll == 2) {
						if (subtitleView == null)
							subtitleView = new TextView(context);
						subtitleView.setText(ad.subTitleBanner);
						subtitleView.setTypeface(typeface);
						subtitleView.setTextColor(subTitleColor);
						subtitleView.setTextSize(subTitleSize);
						subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
						subtitleView.setId(5);
						subtitleView.setSingleLine();
					}
					// layoutParams is a scratch field, but each child gets a new LayoutParams
					// object, so no two children share margins or rules.
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = 2;
					// RIGHT_OF 1 places the text column beside the picture with id 1.
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
					switch (mainIsScroll) {
					case 1:
						// Top margins are tuned only for sizes exactly 20, 16 and 12; any other
						// size keeps the LayoutParams default of 0, e.g. a size of 18 gets no top
						// margin.
						if (mainTitleSize == 20F)
							layoutParams.topMargin = defaultMargin;
						else if (mainTitleSize == 16F)
							layoutParams.topMargin = 7;
						else if (mainTitleSize == 12F)
							layoutParams.topMargin = 10;
						titleScroller.setLayoutParams(layoutParams);
						addView(titleScroller);
						break;
					case 2:
						if (mainTitleSize == 20F)
							layoutParams.topMargin = 2;
						else if (mainTitleSize == 16F)
							layoutParams.topMargin = 5;
						else if (mainTitleSize == 12F)
							layoutParams.topMargin = 10;
						titleView.setLayoutParams(layoutParams);
						addView(titleView);
						break;
					}
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = 2;
					// BELOW 4 puts the subtitle under the title view with id 4 that was added just
					// above.
					layoutParams.addRule(RelativeLayout.BELOW, 4);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
					if (subIsScroll == 1) {
						if (subTitleSize == 20F)
							layoutParams.topMargin = 2;
						else if (subTitleSize == 16F)
							layoutParams.topMargin = 2;
						else if (subTitleSize == 12F)
							layoutParams.topMargin = 3;
						subtitleScroller.setLayoutParams(layoutParams);
						addView(subtitleScroller);
					} else if (subIsScroll == 2) {
						// A negative top margin, such as -10 for size 20, pulls a fixed subtitle
						// up toward the title line.
						if (subTitleSize == 20F)
							layoutParams.topMargin = -10;
						else if (subTitleSize == 16F)
							layoutParams.topMargin = -3;
						else if (subTitleSize == 12F)
							layoutParams.topMargin = 5;
						subtitleView.setLayoutParams(layoutParams);
						addView(subtitleView);
					}
				} else if (ad.mainTitleBanner != null
						&& (ad.subTitleBanner == null || ad.subTitleBanner
							.equals("")) && !ad.mainTitleBanner.equals("")) {
					// With only one line, the text gets the full banner height and a size 10 sp
					// larger than in the two-line case, e.g. 20 becomes 30.
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
					if (mainIsScroll == 1) {
						if (titleScroller == null)
							titleScroller = new AutoScrollTextView(context);
						// These margins are applied to layoutParams before the scroller is
						// configured; the params are attached further down at 361.
						if (mainTitleSize == 20F)
							layoutParams.topMargin = 17;
						else if (mainTitleSize == 16F)
							layoutParams.topMargin = 20;
						else if (mainTitleSize == 12F)
							layoutParams.topMargin = 20;
						titleScroller.setText(ad.mainTitleBanner);
						titleScroller.setTypeface(typeface);
						titleScroller.setTextColor(mainTitleColor);
						titleScroller.setTextSize(mainTitleSize+10);
						titleScroller.setGravity(Gravity.LEFT);
						titleScroller.setId(4);
						titleScroller.setSingleLine();
						titleScroller.speedUp();
						android.view.WindowManager windowmanager = (android.view.WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						titleScroller.init(
								windowmanager.getDefaultDisplay().getWidth(),
								mainTitleSize);
						titleScroller.startScroll();
					} else if (mainIsScroll == 2) {
						if (titleView == null)
							titleView = new TextView(context);
						titleView.setText(ad.mainTitleBanner);
						titleView.setTypeface(typeface);
						titleView.setTextColor(mainTitleColor);
						titleView.setTextSize(mainTitleSize+10);
						titleView.setGravity(Gravity.CENTER);
						titleView.setId(4);
						titleView.setSingleLine();
					}
					// The left margin is defaultMargin (5), set earlier in bindAd.
					layoutParams.leftMargin = defaultMargin;
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
					if (mainIsScroll == 1)
						{
						titleScroller.setLayoutParams(layoutParams);
						addView(titleScroller);
						}
					else if (mainIsScroll == 2) {
						// The fixed title is centered in the parent, with a small upward shift.
						layoutParams.topMargin = -2;
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						titleView.setLayoutParams(layoutParams);
						addView(titleView);
					}
				} else if (ad.subTitleBanner != null && (ad.mainTitleBanner == null
						|| ad.mainTitleBanner.equals(""))
						&& !ad.subTitleBanner.equals("")) {
					layoutParams = new android.widget.RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
					if (subIsScroll == 1) {
						if (subtitleScroller == null)
							subtitleScroller = new AutoScrollTextView(context);
						// The sub-only branch repeats the main-only pattern with id 5, the
						// subtitle colors and sizes, and a 10 sp larger size.
						if (mainTitleSize == 20F)
							layoutParams.topMargin = 17;
						else if (mainTitleSize == 16F)
							layoutParams.topMargin = 20;
						else if (mainTitleSize == 12F)
							layoutParams.topMargin = 20;
						subtitleScroller.setText(ad.subTitleBanner);
						subtitleScroller.setTypeface(typeface);
						subtitleScroller.setTextColor(subTitleColor);
						subtitleScroller.setTextSize(subTitleSize+10);
						subtitleScroller.setGravity(Gravity.LEFT);
						subtitleScroller.setId(5);
						subtitleScroller.setSingleLine();
						subtitleScroller.speedUp();
						android.view.WindowManager windowmanager = (android.view.WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						subtitleScroller.init(
								windowmanager.getDefaultDisplay().getWidth(),
								subTitleSize);
						subtitleScroller.startScroll();
					} else if (subIsScroll == 2) {
						if (subtitleView == null)
							subtitleView = new TextView(context);
						subtitleView.setText(ad.subTitleBanner);
						subtitleView.setTypeface(typeface);
						subtitleView.setTextColor(subTitleColor);
						subtitleView.setTextSize(subTitleSize+10);
						subtitleView.setGravity(Gravity.CENTER);
						subtitleView.setId(5);
						subtitleView.setSingleLine();
					}
					layoutParams.leftMargin = 2;
					layoutParams.addRule(RelativeLayout.BELOW, 4);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
					if (subIsScroll == 1){
						subtitleScroller.setLayoutParams(layoutParams);
						addView(subtitleScroller);
					}else if (subIsScroll == 2) {
						// CENTER_IN_PARENT is added on top of BELOW 4 and RIGHT_OF 1 for the fixed
						// subtitle only.
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						subtitleView.setLayoutParams(layoutParams);
						addView(subtitleView);
					}
				}
			}
		}
	}

	@Override
	public final void onAnimationEnd(
			android.view.animation.Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(
			android.view.animation.Animation animation) {
	}

	@Override
	public final void onAnimationStart(
			android.view.animation.Animation animation) {
	}

	@Override
	protected final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// The superclass is called first so normal focus handling runs before the background is
		// swapped.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus)
			setBackgroundDrawable(focusedBackground);
		else
			setBackgroundDrawable(normalBackground);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * post runs the object's run() on the UI thread.
	 */
	@Override
	public final void onStart() {
		// onStart is reached through ClickCallback; onFinish posts the matching ShowImageRunnable.
		post(new HideImageRunnable(this));
	}

	@Override
	public final void setPressed(boolean pressed) {
		// Precedence groups this as (pressed && isBusy) || isPressed() == pressed: a press while
		// busy is ignored, and so is a call that would not change the state.
		if (pressed && isBusy || isPressed() == pressed) {
			return;
		} else {
			int color = textColor;
			Drawable background;
			if (pressed) {
				// The current background is captured before it is replaced, so the release branch
				// can put it back.
				savedBackground = getBackground();
				background = pressedBackground;
				color = Color.BLACK;
			} else {
				background = savedBackground;
			}
			setBackgroundDrawable(background);
			if (mainScrollText != null)
				mainScrollText.setTextColor(color);
			// The superclass is updated after the visuals, and invalidate then redraws the changed
			// background.
			super.setPressed(pressed);
			invalidate();
			return;
		}
	}

	public final void setTitleColor(int color) {
		// OR-ing in 0xff000000 forces full opacity, e.g. 0x336699 becomes 0xff336699.
		textColor = 0xff000000 | color;
		if (mainScrollText != null)
			mainScrollText.setTextColor(textColor);
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}

	public final void updateAd(com.mellerex.ad.AdInfo ad, Context context,
			boolean autoScroll) {
		this.autoScroll = autoScroll;
		// Removing the children first matters because bindAd adds the cached views again, and
		// adding a view that still has a parent throws IllegalStateException.
		removeAllViews();
		bindAd(ad, context);
		invalidate();
	}

	@Override
	public final void onFinish() {
		// ShowImageRunnable makes the picture visible again and clears isBusy.
		post(new ShowImageRunnable(this));
	}

	/**
	 * These two fields are package-visible because AdClickListener reads them to run the ad's
	 * action with the AdView's request key.
	 */
	com.mellerex.ad.AdInfo adData;
	/**
	 * Supplies adHeight for the full-picture layout and requestKey for clicks.
	 */
	AdView adView;
	private BitmapDrawable normalBackground;
	private BitmapDrawable pressedBackground;
	private BitmapDrawable focusedBackground;
	private AutoScrollTextView titleScroller;
	private AutoScrollTextView subtitleScroller;
	private AutoScrollTextView mainScrollText;
	public static int  defaultBackgroundColor;
	private int backgroundColor;
	private int textColor;
	public static int  titleColor;
	public static int  subtitleColor;
	/**
	 * One bold sans-serif typeface is shared by every banner text view.
	 */
	private static final Typeface typeface = Typeface.create(
			Typeface.SANS_SERIF, Typeface.BOLD);
	public static float baseTextSize;
	public static int  defaultMainTextColor;
	ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Reused as a scratch slot while bindAd builds each child's parameters.
	 */
	private android.widget.RelativeLayout.LayoutParams layoutParams;
	public static int  defaultSubTextColor;
	public static int  imageTextMainColor;
	public static int  imageTextSubColor;
	public static float defaultTextSize;
	public static float smallTextSize;
	private Context context;
	private Drawable savedBackground;
	private boolean autoScroll;
	/**
	 * Blocks press feedback in setPressed; ShowImageRunnable clears it.
	 */
	boolean isBusy;
	/**
	 * Set to 5 on each bind; it is the top margin of a size 20 scrolling title and the left margin
	 * of a lone main line.
	 */
	private int defaultMargin;
	public static float defaultTitleSize;
	public static float defaultSubtitleSize;
	public static int defaultLayoutMode;
	public static int defaultPositionMode;

	static {
		// These defaults apply whenever an ad leaves a field absent, empty or "default"; layout
		// mode 1 means scrolling text, and sizes 20 and 16 match the margin tables in bindAd.
		defaultBackgroundColor = Color.WHITE;
		titleColor = Color.parseColor("#2E3136");
		subtitleColor = Color.parseColor("#323A3C");
		baseTextSize = 20F;
		defaultMainTextColor = Color.WHITE;
		defaultSubTextColor = Color.WHITE;
		imageTextMainColor = Color.WHITE;
		imageTextSubColor = Color.WHITE;
		defaultTextSize = 20F;
		smallTextSize = 16F;
		defaultTitleSize = 20F;
		defaultSubtitleSize = 16F;
		defaultLayoutMode = 1;
		defaultPositionMode = 1;
	}

}
