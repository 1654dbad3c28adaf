// Stand-in for the zalverio ad SDK (not available here): the SDK's download-tip dialog, built in
// code, asking whether to download and install the app, with cancel and confirm buttons.
package zalverio.library.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalverio.library.event.a;

public class AdmobDownloadTipDialog extends Dialog {

	private final Button negativeButton;

	private final Button positiveButton;

	public AdmobDownloadTipDialog(Activity activity) {
		super(activity);
		setTitle("下载安装提示");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(activity);
		message.setText("是否开始下载安装这个APP？");
		layout.addView(message);
		negativeButton = new Button(activity);
		negativeButton.setText("取消");
		layout.addView(negativeButton);
		positiveButton = new Button(activity);
		positiveButton.setText("确定");
		layout.addView(positiveButton);
		setContentView(layout);
	}

	public void setNegativeClickListener(a listener) {
		negativeButton.setOnClickListener(listener);
	}

	public void setPositiveClickListener(a listener) {
		positiveButton.setOnClickListener(listener);
	}
}
