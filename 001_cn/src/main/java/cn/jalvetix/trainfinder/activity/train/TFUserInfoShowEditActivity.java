package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.LegacyCallback;
import cn.jalvetix.trainfinder.view.control.UserInfoPresenter;

import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.UserInfoResponse;

import java.util.List;

/**
 * The 12306 account's details (UserInfoControl, ControlFactory id 88): user name, name, identity
 * document and mobile are shown; the email may be edited and is saved after the login password
 * is given again.
 */
public class TFUserInfoShowEditActivity extends BaseActivity<LegacyCallback> implements UserInfoPresenter {

	private TextView loginNameText;
	private TextView realNameText;
	private TextView idTypeText;
	private TextView idNoText;
	private TextView mobileText;
	private EditText emailText;
	private EditText passwordText;
	private List<Item> idCardTypeItems;
	private UserInfoResponse userInfo;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, TFUserInfoShowEditActivity.class));
	}

	@Override
	protected LegacyCallback createPresenter() {
		return (LegacyCallback) ControlFactory.create(this).getControl(88, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.account_user_info_title);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		loginNameText = row(root, R.string.account_user_info_login_name);
		realNameText = row(root, R.string.account_user_info_real_name);
		idTypeText = row(root, R.string.account_user_info_id_type);
		idNoText = row(root, R.string.account_user_info_id_no);
		mobileText = row(root, R.string.account_user_info_mobile);
		emailText = new EditText(this);
		emailText.setHint(R.string.account_user_info_email);
		emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		root.addView(emailText);
		passwordText = new EditText(this);
		passwordText.setHint(R.string.account_user_info_password);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(passwordText);
		Button saveButton = new Button(this);
		saveButton.setText(R.string.account_user_info_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		root.addView(saveButton);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		setContentView(scroll);

		if (presenter != null) {
			presenter.onLoading();
			presenter.onLoaded();
		}
	}

	private TextView row(LinearLayout root, int labelId) {
		TextView text = new TextView(this);
		text.setTag(getString(labelId));
		text.setText(getString(labelId) + "：");
		root.addView(text);
		return text;
	}

	private static void fill(TextView text, String value) {
		text.setText(text.getTag() + "：" + (value == null ? "" : value));
	}

	private void save() {
		String password = passwordText.getText().toString();
		if (userInfo == null || password.length() == 0) {
			ToastUtil.showWarning(this, getString(R.string.account_user_info_password));
			return;
		}
		showLoadingDialogWithMessage(getString(R.string.account_user_info_save));
		presenter.onQueryResult(userInfo.loginName, password, userInfo.idTypeCode, userInfo.idNo,
				emailText.getText().toString().trim());
	}

	/** Shown while the details load: blank rows, and the document types the names come from. */
	@Override
	public void showItems(List<Item> idCardTypeItems, List<Item> detailItems) {
		this.idCardTypeItems = idCardTypeItems;
		TextView[] rows = { loginNameText, realNameText, idNoText, mobileText };
		for (int i = 0; i < rows.length && i < detailItems.size(); i++) {
			fill(rows[i], detailItems.get(i).name);
		}
		fill(loginNameText, TrainOrderSession.getLoginUser().userName);
	}

	@Override
	public void onUserInfoResult(boolean isSuccess, UserInfoResponse response, String message) {
		if (!isSuccess) {
			ToastUtil.showWarning(this, message != null && message.length() > 0 ? message
					: getString(R.string.account_user_info_load_failed));
			return;
		}
		userInfo = response;
		fill(loginNameText, response.loginName);
		fill(realNameText, response.realName);
		String idTypeName = response.idTypeName;
		for (Item item : idCardTypeItems) {
			if (idTypeName == null && item.code.equals(response.idTypeCode)) {
				idTypeName = item.name;
			}
		}
		fill(idTypeText, idTypeName);
		fill(idNoText, response.idNo);
		fill(mobileText, response.mobile);
		emailText.setText(response.email);
	}

	@Override
	public void onSaveResult(boolean isSuccess, String message) {
		dismissLoadingDialog2();
		if (isSuccess) {
			userInfo.email = emailText.getText().toString().trim();
			passwordText.setText("");
			ToastUtil.showInfo(this, getString(R.string.account_user_info_saved));
		} else {
			ToastUtil.showWarning(this, message != null && message.length() > 0 ? message
					: getString(R.string.account_user_info_save_failed));
		}
	}
}
