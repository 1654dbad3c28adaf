package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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
		codeView = new TFVerifyCodeView(context);
		codeText = new EditText(context);
		codeText.setHint("请输入图中的验证码");
		codeText.setSingleLine(true);
		addView(codeView);
		addView(codeText);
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
