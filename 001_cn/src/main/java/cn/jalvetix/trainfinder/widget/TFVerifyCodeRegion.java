package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jalvetix.trainfinder.R;

import java.io.ByteArrayInputStream;

/**
 * The verify-code region of the web-mode login: the code image (tap it to get a new one when a
 * refresh callback is set) and the field where the user types the code drawn in it.
 */
public class TFVerifyCodeRegion extends LinearLayout {

	private final TFVerifyCodeView codeView;
	private final EditText codeText;

	public TFVerifyCodeRegion(Context context) {
		this(context, null);
	}

	public TFVerifyCodeRegion(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.tf_verify_code_region, this);
		codeView = (TFVerifyCodeView) findViewById(R.id.verify_code_region_code);
		codeText = (EditText) findViewById(R.id.verify_code_region_text);
	}

	public void setRefreshCallback(final TFVerifyCodeView.RefreshCallback callback) {
		codeView.setRefreshCallback(callback);
		codeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onRefresh();
			}
		});
	}

	/** The code the user typed, or null when none. */
	public String getSelectVerifyCode() {
		String code = codeText.getText().toString().trim();
		return code.length() > 0 ? code : null;
	}

	public void showLoading() {
		codeView.showLoading();
		codeText.setText("");
	}

	public void showFailure() {
		codeView.showLoadFail();
	}

	public void setImageData(byte[] data) {
		codeView.setImageBytes(data);
		codeText.setText("");
	}

	public void setCodeImage(ByteArrayInputStream in) {
		codeView.setImageStream(in);
		codeText.setText("");
	}
}
