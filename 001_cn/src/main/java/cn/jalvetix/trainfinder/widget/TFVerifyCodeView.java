package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

import java.io.ByteArrayInputStream;

/**
 * A verify-code image with its state: loading, shown, or failed (tap to refresh). In NUMBER mode
 * the user types the code drawn in the image elsewhere; in IMAGE mode the user taps the image and
 * the tapped points, "x,y,x,y...", are the code given to the SelectCallback.
 */
public class TFVerifyCodeView extends LinearLayout {

	public enum VerifyMode {
		NUMBER, IMAGE
	}

	public static abstract class RefreshCallback {
		public abstract void onRefresh();
	}

	public static abstract class SelectCallback {
		public abstract void onSelect(String selectCode);
	}

	private final ImageView image;
	private final TextView state;
	private VerifyMode mode = VerifyMode.NUMBER;
	private RefreshCallback refreshCallback;
	private SelectCallback selectCallback;
	private final StringBuilder selected = new StringBuilder();

	public TFVerifyCodeView(Context context) {
		this(context, null);
	}

	public TFVerifyCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.tf_verify_code_view, this);
		image = (ImageView) findViewById(R.id.verify_code_view_image);
		state = (TextView) findViewById(R.id.verify_code_view_state);
		image.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mode != VerifyMode.IMAGE || event.getAction() != MotionEvent.ACTION_UP) {
					return mode == VerifyMode.IMAGE;
				}
				selected.append(selected.length() > 0 ? "," : "").append((int) event.getX()).append(',')
						.append((int) event.getY());
				if (selectCallback != null) {
					selectCallback.onSelect(selected.toString());
				}
				return true;
			}
		});
		state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshCallback != null) {
					refreshCallback.onRefresh();
				} else {
					performClick();
				}
			}
		});
		showLoading();
	}

	public void setMode(VerifyMode mode) {
		this.mode = mode;
	}

	public void setRefreshCallback(RefreshCallback callback) {
		refreshCallback = callback;
	}

	public void setSelectCallback(SelectCallback callback) {
		selectCallback = callback;
	}

	public void showLoading() {
		image.setImageDrawable(null);
		state.setText(R.string.verify_code_view_loading);
		state.setVisibility(VISIBLE);
		clearSelection();
	}

	public void refresh() {
		showLoading();
	}

	public void showLoadFail() {
		image.setImageDrawable(null);
		state.setText(R.string.verify_code_view_failed);
		state.setVisibility(VISIBLE);
		clearSelection();
	}

	public void showLoadFailed() {
		showLoadFail();
	}

	public void showErrorState() {
		showLoadFail();
	}

	/** A null bitmap (data that is no image) shows the failed state. */
	public void showVerfyCode(Bitmap bitmap) {
		if (bitmap == null) {
			showLoadFail();
			return;
		}
		image.setImageBitmap(bitmap);
		state.setVisibility(GONE);
		clearSelection();
	}

	public void setCaptchaImage(Bitmap bitmap) {
		showVerfyCode(bitmap);
	}

	public void setImageBytes(byte[] data) {
		showVerfyCode(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public void setImageStream(ByteArrayInputStream in) {
		showVerfyCode(BitmapFactory.decodeStream(in));
	}

	public void setCodeImage(ByteArrayInputStream in) {
		setImageStream(in);
	}

	private void clearSelection() {
		if (selected.length() > 0) {
			selected.setLength(0);
			if (selectCallback != null) {
				selectCallback.onSelect(null);
			}
		}
	}
}
