/*
 * Handles both buttons of MessageNoticeDialog by view ID.
 */
package com.mellerex.freewifi.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.mine.more.MessageDetailAct;

final class MessageDialogClickListener implements View.OnClickListener
{
    final MessageNoticeDialog owner;

    MessageDialogClickListener(MessageNoticeDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        int i = v.getId();
        switch (i)
        {
            // Later only dismisses the dialog.
            case R.id.btn_later:
                owner.dismiss();

                break;
            // Read opens MessageDetailAct with the dialog's current message under the
            // SYSTEMMESSAGE extra, then dismisses the dialog; if setMessage was never called, the
            // extra is null. Clicks from other views do nothing.
            case R.id.btn_read:
                Intent intent = new Intent(owner.context, MessageDetailAct.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("SYSTEMMESSAGE", owner.message);
                intent.putExtras(bundle);
                owner.context.startActivity(intent);
                owner.dismiss();
                break;
        }
    }
}
