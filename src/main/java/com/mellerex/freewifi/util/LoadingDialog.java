/*
 * Centered loading dialog without a title, with a message line from view_tips_loading.
 */
package com.mellerex.freewifi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellerex.freewifi.R;

public final class LoadingDialog extends Dialog
{
    /**
     * Bound only in onCreate, which runs on the first show, so calling setMessage before
     * showDialog throws NullPointerException.
     */
    public TextView messageView = null;
    public Context  context;

    public LoadingDialog(Context context)
    {

        super(context, R.style.dialog_menu);
        this.context = context;
    }

    public final void showDialog()
    {
        show();
    }

    public final void setMessage(int resId)
    {
        this.messageView.setText(resId);
    }

    public final void setMessage(String msg)
    {
        this.messageView.setText(msg);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialog_anim);

        // The title feature must be requested before setContentView, which is why this comes
        // before the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_tips_loading);

        messageView = (TextView) findViewById(R.id.tv_message);

        WindowManager manager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Both sides come from the display width: on a display 1080 pixels wide the dialog is 864
        // by 648 pixels.
        params.width = manager.getDefaultDisplay().getWidth() * 4 / 5;
        params.height = manager.getDefaultDisplay().getWidth() * 3 / 5;
        getWindow().setAttributes(params);
        
        // Touches outside do not close the dialog; the back key still can, because cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
    }
}
