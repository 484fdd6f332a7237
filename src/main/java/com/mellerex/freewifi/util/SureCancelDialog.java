/*
 * A centred confirm dialog with a title, a tip text, sure and cancel buttons and a close image.
 * Its views are looked up only in onCreate, which runs on the first show, so the setters that
 * style or label views (setTipText, hideTitle, showButtons and the others) must be called after
 * display(). Clicking sure runs the SureListener, then the CallBack with RESULT_SURE. Clicking
 * cancel marks the application as not ready and reports RESULT_CANCEL. Either button then
 * dismisses the dialog. The close image only dismisses, with no callback.
 */
package com.mellerex.freewifi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;

public final class SureCancelDialog extends Dialog
  implements View.OnClickListener
{
  private TextView tipTextView = null;
  private TextView titleTextView = null;
  private Button sureButton = null;
  private Button cancelButton = null;
  private ImageView closeImage = null;
  /**
   * Optional; null means the sure button only reports through the CallBack.
   */
  private SureListener sureListener = null;
  /** resultCode given to the CallBack for the sure button; the cancel button gives RESULT_CANCEL. */
  public static final int RESULT_SURE = 1;
  private static final int RESULT_CANCEL = 0;
  private CallBack callback = null;
  public Context context;

  public SureCancelDialog(Context context)
  {
    super(context,R.style.dialog_menu);
    this.context = context;
  }

  public final void display()
  {
    show();
  }

  public final void setTipText(int resId)
  {
    this.tipTextView.setText(resId);
  }

  public final void setSureListener(SureListener listener)
  {
    this.sureListener = listener;
  }

  /** Told which button closed the dialog. */
  public interface CallBack
  {
    /**
     * This dialog always passes 0 as requestCode and null as data.
     */
    void onResult(int requestCode, int resultCode, Intent data);
  }

  public final void setCallback(CallBack callback)
  {
    this.callback = callback;
  }

  public final void hideTitle()
  {
    this.titleTextView.setVisibility(View.GONE);
  }

  public final void setSureTextColor(int color)
  {
    this.sureButton.setTextColor(color);
  }

  public final void showButtons()
  {
    this.sureButton.setVisibility(View.VISIBLE);
    this.cancelButton.setVisibility(View.VISIBLE);
  }

  public final void hideCancelButton()
  {
    this.cancelButton.setVisibility(View.GONE);
  }

  public final void alignTipLeft()
  {
    // 19 is Gravity.LEFT (3) combined with Gravity.CENTER_VERTICAL (16), so the tip is
    // left-aligned and centred vertically.
    this.tipTextView.setGravity(19);
  }

  public final void setTitleColor(int color)
  {
    this.titleTextView.setTextColor(color);
  }

  public final void setDefaultTitle()
  {
    this.titleTextView.setText(R.string.str_wifi_title);
  }

  public final void setDefaultButtonText()
  {
    this.cancelButton.setText(R.string.str_wifi_no);
    this.sureButton.setText(R.string.str_wifi_yes);
  }

  public final void onClick(View v)
  {
    switch (v.getId())
    {
    default:
      // Clicks from views other than the three wired buttons do nothing and leave the dialog open.
      return;
    case R.id.img_cancel:
      // Closing through the image skips both listeners, so callers are told about neither result.
      dismiss();
      return;
    case R.id.but_cancel:
      // The ready flag is cleared before the callback runs, so the callback already sees it as
      // false.
      WIFIApplication.getInstance().setReady(false);
      if (this.callback != null)
        this.callback.onResult(0, RESULT_CANCEL, null);
      break;
    case R.id.but_sure:
      if (this.sureListener != null)
        this.sureListener.onSure(v);
      if (this.callback != null)
        this.callback.onResult(0, RESULT_SURE, null);
      break;
    }
    dismiss();
  }

  protected final void onCreate(Bundle savedInstanceState)
  {
    getWindow().setGravity(Gravity.CENTER);
    getWindow().setWindowAnimations(R.style.dialog_anim);
    // requestWindowFeature must come before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_sure_and_cancel_dialog);
    this.titleTextView = ((TextView)findViewById(R.id.tv_title));
    this.tipTextView = ((TextView)findViewById(R.id.tv_tip_titile));
    this.sureButton = ((Button)findViewById(R.id.but_sure));
    this.cancelButton = ((Button)findViewById(R.id.but_cancel));
    this.closeImage = ((ImageView)findViewById(R.id.img_cancel));
    this.sureButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
    this.closeImage.setOnClickListener(this);
    WindowManager manager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // The dialog takes 4/5 of the display width, for example 864 px on a 1080 px display.
    params.width = (4 * manager.getDefaultDisplay().getWidth() / 5);
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
    setCanceledOnTouchOutside(true);
  }
}
