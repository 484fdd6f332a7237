/*
 * Dialog announcing a system message, showing an unread count, a title and content, with Later and
 * Read buttons handled by MessageDialogClickListener. Its views exist only after onCreate, which
 * runs on the first show. setUnreadCount and setMessage must therefore be called after the dialog
 * is shown, or they throw NullPointerException.
 */
package com.mellerex.freewifi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.msg.SysMessage;

public final class MessageNoticeDialog extends Dialog
{
    private TextView        numberView  = null;
    private TextView        titleView   = null;
    private TextView        contentView = null;

    private Button          laterButton = null;
    private Button          readButton  = null;

    /**
     * Package-private so the click listener can pass it to MessageDetailAct.
     */
    SysMessage              message     = null;

    public Context          context;

    /**
     * One listener serves both buttons and tells them apart by ID.
     */
    private View.OnClickListener clickListener    = new MessageDialogClickListener(this);

    public MessageNoticeDialog(Context context)
    {
        super(context, R.style.dialog_menu);
        this.context = context;
    }

    public final void setUnreadCount(int count)
    {
        String numberTip = this.context.getResources().getString(R.string.str_msg_number);
        // The count is inserted into the str_msg_number format string.
        this.numberView.setText(String.format(numberTip, count));
    }

    public final void setMessage(SysMessage message)
    {
        this.message = message;

        this.titleView.setText(message.title);
        this.contentView.setText(message.content);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialog_anim);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_msg_notice_view);

        WindowManager manager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the display width minus 100 pixels, for example 980 on a display 1080
        // pixels wide; the height keeps the window's default.
        params.width = manager.getDefaultDisplay().getWidth() - 100;
        getWindow().setAttributes(params);

        this.numberView = (TextView) findViewById(R.id.tv_msg_number);
        this.titleView = (TextView) findViewById(R.id.tv_msg_title);
        this.contentView = (TextView) findViewById(R.id.tv_msg_content);

        this.laterButton = (Button) findViewById(R.id.btn_later);
        this.readButton = (Button) findViewById(R.id.btn_read);

        this.laterButton.setOnClickListener(this.clickListener);
        this.readButton.setOnClickListener(this.clickListener);
    }
}
