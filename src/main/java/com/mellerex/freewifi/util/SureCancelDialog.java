package com.mellerex.freewifi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
  private SureListener sureListener = null;
  public Context context;

  public SureCancelDialog(Context paramContext)
  {
    super(paramContext,R.style.dialog_menu);
    this.context = paramContext;
  }

  public final void display()
  {
    show();
  }

  public final void setTipText(int paramInt)
  {
    this.tipTextView.setText(paramInt);
  }

  public final void setSureListener(SureListener paramSureListener)
  {
    this.sureListener = paramSureListener;
  }

  public final void alignTipLeft()
  {
    this.tipTextView.setGravity(19);
  }

  public final void setTitleColor(int paramInt)
  {
    this.titleTextView.setTextColor(paramInt);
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

  public final void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default:
      return;
    case R.id.img_cancel:
      dismiss();
      return;
    case R.id.but_cancel:
      WIFIApplication.getInstance().setReady(Boolean.valueOf(false));
      break;
    case R.id.but_sure:
      if (this.sureListener != null)
        this.sureListener.onSure(paramView);
      break;
    }
    dismiss();
  }

  protected final void onCreate(Bundle paramBundle)
  {
    getWindow().setGravity(17);
    getWindow().setWindowAnimations(R.style.dialog_anim);
    requestWindowFeature(1);
    super.onCreate(paramBundle);
    setContentView(R.layout.view_sure_and_cancel_dialog);
    this.titleTextView = ((TextView)findViewById(R.id.tv_title));
    this.tipTextView = ((TextView)findViewById(R.id.tv_tip_titile));
    this.sureButton = ((Button)findViewById(R.id.but_sure));
    this.cancelButton = ((Button)findViewById(R.id.but_cancel));
    this.closeImage = ((ImageView)findViewById(R.id.img_cancel));
    this.sureButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
    this.closeImage.setOnClickListener(this);
    WindowManager localWindowManager = (WindowManager)this.context.getSystemService("window");
    WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
    localLayoutParams.width = (4 * localWindowManager.getDefaultDisplay().getWidth() / 5);
    localLayoutParams.height = -2;
    getWindow().setAttributes(localLayoutParams);
    setCanceledOnTouchOutside(true);
  }
}
