/*
 * Dialog that asks for a wifi password. onCreate sizes the window, finds the views and disables
 * the connect button. It attaches PwdTextWatcher, which enables the button once the text reaches
 * eight characters. It wires the close, cancel and connect listeners, which report to
 * OnPwdConfirmListener and then dismiss. showWithName shows the dialog, fills in the name, raises
 * the keyboard and sets the notice's visibility. pwdInput, connectButton and listener are
 * package-private so the helper listener classes can read them.
 */
package com.mellerex.freewifi.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerex.freewifi.R;

public final class WifiPwdDialog extends Dialog {
    public Activity activity;
    private TextView wifiNameView = null;// wifi名称
    PWDTextView pwdInput = null;// 输入密码框
	private Button closeButton = null;// 关闭按钮
    Button connectButton = null;
    private ImageView cancelImage = null;// 取消图标
    private TextView noticeView = null;// 提示信息
    OnPwdConfirmListener listener = null;
    

    public WifiPwdDialog(Activity activity) {
        super(activity, R.style.dialog_menu);
		this.activity = activity;
	}
    
    public final void setListener(OnPwdConfirmListener listener) {
        this.listener = listener;
    }
     
    /**
     * super.show() comes first because the dialog's onCreate runs on its first show. Until then
     * the view fields are still null.
     */
    public final void showWithName(String name,boolean isClicked) {
        super.show();
        if (wifiNameView != null) {
            wifiNameView.setText(name);// 设置wifi名称
        }
        
        if(pwdInput != null) {
        	// 弹出软键盘
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        	InputMethodManager m = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		m.showSoftInput(pwdInput, 0);
    		m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The notice shows only when isClicked is true and is hidden otherwise, so reopening
        // without the flag clears an earlier notice.
        if (noticeView != null && isClicked) {
            noticeView.setVisibility(View.VISIBLE);
        }else {
            noticeView.setVisibility(View.GONE);
        }
    }

    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which is why the title bar is
        // removed before the layout is set.
        this.getWindow().setGravity(Gravity.CENTER);// 设置弹出框位子
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_input_dialog);// 设置整个弹出框的样式

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        // The width is four fifths of the display width; for example, 1080 px gives 864.
        p.width = (windowManager.getDefaultDisplay().getWidth() * 4) / 5;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(p);  //设置生效
        // A tap outside cancels the dialog directly, so that path dismisses it without calling the
        // listener.
        this.setCanceledOnTouchOutside(true);//点击dialog外部可关闭
        

        wifiNameView = (TextView) findViewById(R.id.tv_wifi_name);
        pwdInput = (PWDTextView) findViewById(R.id.et_pwd_wifi);
        closeButton = (Button) findViewById(R.id.btn_close);
        connectButton = (Button) findViewById(R.id.btn_conn);
        cancelImage = (ImageView) findViewById(R.id.img_cancel);
        noticeView = (TextView) findViewById(R.id.tv_notice_pwderro);

        // The button stays disabled until PwdTextWatcher sees at least eight characters.
        connectButton.setEnabled(false);//不可用
        pwdInput.setHint(R.string.str_hint_wifi_pwd);
        pwdInput.getEditText().setPadding(10, 0, 10, 0);
        pwdInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);// 设置字体大小
        pwdInput.getEditText().addTextChangedListener(new PwdTextWatcher(this));// 设置文本监听事件

        // Close and cancel both report false with a null password; connect reports true with the
        // text.
        connectButton.setOnClickListener(new ConnectClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        cancelImage.setOnClickListener(new CancelClickListener(this));
        
    }
}
