/*
 * Wraps an inflated EditText and a delete image: the image stays hidden while the text is empty
 * and clears the text when tapped. A text watcher keeps the image's visibility in step with every
 * change, including text set through setText or through the EditText returned by getEditText.
 */
package com.mellerex.freewifi.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellerex.freewifi.R;

/**
 * 带删除按钮的编辑框
 * 
 */
public class EditTextDelView extends LinearLayout {
	private Context context = null;
	EditText editText = null;
	ImageView deleteButton = null;

	public EditTextDelView(Context context) {
		super(context);
		init(context);
	}

	public EditTextDelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditTextDelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Inflated with this layout as parent, so the views are attached here and the lookups
		// below find its own children.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.view_edittext_with_delbutton, this);
		this.editText = (EditText) view.findViewById(R.id.et_edittext);
		this.deleteButton = (ImageView) view.findViewById(R.id.img_btn_delete);
		this.deleteButton.setVisibility(View.GONE);

		this.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// TextUtils.isEmpty treats both null and an empty string as empty, so clearing the
				// field hides the button again.
				if (TextUtils.isEmpty(text)) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
		});

		this.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this button.
				editText.setText("");
			}
		});
	}

	public final String getText() {
		return this.editText.getText().toString();
	}

	public final void setText(String str) {
		this.editText.setText(str);
	}

	public final EditText getEditText() {
		return this.editText;
	}

	public final void setPhoneHint() {
		this.editText.setHint(R.string.str_hint_phone);
	}
}
