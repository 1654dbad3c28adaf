/*
 * Builds the "more" tab: onCreateView opens a private preference file into mSP, then initUI
 * registers this fragment as click handler for every row and paints two on/off images from the
 * stored flags. onClick dispatches on view id; the two toggles flip a boolean in mSP, swap the
 * image and commit, and only the departure-notice toggle also sends a broadcast. The settings row
 * opens a dialog with two cyclic wheels that stores an hour/minute offset under the same
 * preference name, resets every "noticed" flag through the favorites provider and broadcasts
 * again. mSP must be set before initUI runs, because initUI reads it.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.DownLoadNewApkUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.icontroller.train.IControl;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.widget.wheel.OnWheelChangedListener;
import cn.jalvetix.trainfinder.widget.wheel.OnWheelClickedListener;
import cn.jalvetix.trainfinder.widget.wheel.OnWheelScrollListener;
import cn.jalvetix.trainfinder.widget.wheel.WheelView;
import cn.jalvetix.trainfinder.widget.wheel.adapters.NumericWheelAdapter;

public class TFMoreFragmentNew extends BaseFragment<IControl> implements
		View.OnClickListener {
	/**
	 * Log tag, used by the dialog when it reports how many rows it reset.
	 */
	private static final String tag = "TFMoreFragmentNew";
	private ImageView mOpenCloseView; //出发提醒
	private ImageView mOpenClosePreferLoginView;  //优先注册
	/**
	 * Opened in onCreateView and read by initUI and onClick; it stays null until the view is
	 * created.
	 */
	private SharedPreferences mSP;

	/**
	 * Preference file name shared by mSP and by the ContextSaveUtils calls in NoticeDepartureDlg,
	 * so both read and write the same keys.
	 */
	public static final String KEY_SP_NAME = "key_sp_name";
	/**
	 * The two OPEN flags are read with a default of false, so a missing key counts as off; HOUR
	 * and MIN are written only by the dialog's OK button.
	 */
	public static final String KEY_SP_KEY_NOTICE_DEPARTURE_OPEN = "key_sp_key_notice_departure_open";
	public static final String KEY_SP_KEY_NOTICE_DEPARTURE_HOUR = "key_sp_key_notice_departure_hour";
	public static final String KEY_SP_KEY_NOTICE_DEPARTURE_MIN = "key_sp_key_notice_departure_min";
	public static final String KEY_SP_KEY_PREFER_LOGIN_OPEN = "key_sp_key_prefer_login_open";

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.tf_more_new, null);
		// Must come before initUI, which reads both toggle flags from mSP.
		mSP = mParentActivity.getSharedPreferences(KEY_SP_NAME,
				Context.MODE_PRIVATE);
		initUI(baseView);
		return baseView;

	}

	@Override
	public void onClick(View v) {
		// Every id handled here was registered in initUI; only the three contact buttons are
		// handled elsewhere, inside ContactUsDlg.
		switch (v.getId()) {
		case R.id.more_apply_term_of_service: // 法律声明
			showUserLicense();
			break;
		case R.id.more_apply_push_messages: // 推送消息
			BDPushListActivity.launch(mParentActivity);
			break;
		case R.id.more_apply_check_version: // 检查版本
			checkVersion();
			break;
		case R.id.more_apply_common_question: // 常见问题
			TFCommonQuestionActivity.launch(mParentActivity);
			break;
		case R.id.more_apply_share: // 分享
			mParentActivity.startActivity(createShareIntent());
			break;
		case R.id.more_settings_open_close_departure_notice: {// 出发提醒
			SharedPreferences.Editor ed = mSP.edit();
			// The new value is the inverse of the stored one, so the first tap on a fresh install
			// turns the notice on.
			if (mSP.getBoolean(KEY_SP_KEY_NOTICE_DEPARTURE_OPEN, false)) {

				ed.putBoolean(KEY_SP_KEY_NOTICE_DEPARTURE_OPEN, false);
				mOpenCloseView
						.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
				// commit writes synchronously, so the new flag is already stored when the
				// broadcast below goes out.
				ed.commit();

			} else {

				ed.putBoolean(KEY_SP_KEY_NOTICE_DEPARTURE_OPEN, true);
				mOpenCloseView
						.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
				ed.commit();

			}
			// Sent in both branches, so the receiver learns about the change whether the notice
			// was switched on or off.
			mParentActivity
					.sendBroadcast(new Intent(
							"cn.jalvetix.trainfinder.service.train.notice_departure_time"));
		}
			break;
		case R.id.more_settings: {
			// With the departure notice off, tapping this row does nothing.
			if (mSP.getBoolean(KEY_SP_KEY_NOTICE_DEPARTURE_OPEN, false)) {
				NoticeDepartureDlg dlg = new NoticeDepartureDlg(mParentActivity);
				dlg.show();
			}
		}
			break;
		case R.id.more_settings_open_close_prefer_login_img: {// 优先注册
			SharedPreferences.Editor preferLoginEditor = mSP.edit();
			// Same toggle pattern as the departure notice, but no broadcast follows.
			if (mSP.getBoolean(KEY_SP_KEY_PREFER_LOGIN_OPEN, false)) {

				preferLoginEditor.putBoolean(KEY_SP_KEY_PREFER_LOGIN_OPEN,
						false);
				mOpenClosePreferLoginView
						.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
				preferLoginEditor.commit();

			} else {

				preferLoginEditor.putBoolean(KEY_SP_KEY_PREFER_LOGIN_OPEN,
						true);
				mOpenClosePreferLoginView
						.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
				preferLoginEditor.commit();

			}
		}
			break;
		case R.id.more_about_suggestion:
			TFSuggestionAcitivity.launch(mParentActivity);
			break;
		case R.id.more_about_contact_us: {
			ContactUsDlg conDlg = new ContactUsDlg(mParentActivity);
			conDlg.show();
		}

			break;
		default:
			break;
		}
	}

	private void checkVersion() {
		// Only the cached check result is used here; no network request is made.
		CheckVerisonData checkData = CacheUtils.getCheckVersionData();

		// When nothing is cached, or the cache says no update is needed, the user gets a toast
		// saying the app is current.
		if (checkData != null
				&& checkData.isNeedUpdate(TrainFinderApplication.VERSION)) {
			DownLoadNewApkUtils.getInstance(mParentActivity)
					.showVersionUpdateUI(checkData);
		} else {
			DialogUtils
					.showToast(
							mParentActivity,
							getString(R.string.trainfinder2_more_tips_your_app_is_newest_version));
		}
	}

	/**
	 * Wraps a plain-text ACTION_SEND in a chooser, so the user picks the target app each time.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String content = getString(R.string.trainfinder2_share_content);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		return Intent.createChooser(shareIntent,
				getString(R.string.trainfinder2_title_share));
	}

	private void initUI(View baseView) {
		TextView titleView = (TextView) baseView.findViewById(R.id.head_title);
		titleView.setText(R.string.trainfinder2_title_more);

		// This screen is a tab, so the header's back button is hidden.
		baseView.findViewById(R.id.head_back_btn_parent_layout).setVisibility(
				View.GONE);

		baseView.findViewById(R.id.more_settings).setOnClickListener(this);
		baseView.findViewById(R.id.more_apply_term_of_service)
				.setOnClickListener(this);
		baseView.findViewById(R.id.more_apply_push_messages).setOnClickListener(this);
		baseView.findViewById(R.id.more_apply_check_version)
				.setOnClickListener(this);
		baseView.findViewById(R.id.more_apply_common_question)
				.setOnClickListener(this);
		baseView.findViewById(R.id.more_apply_share).setOnClickListener(this);
		baseView.findViewById(R.id.more_about_suggestion).setOnClickListener(this);
		baseView.findViewById(R.id.more_about_contact_us).setOnClickListener(
				this);
		
		// Both toggle images are clickable themselves; their ids go to the toggle cases in
		// onClick.
		mOpenCloseView = (ImageView) baseView
				.findViewById(R.id.more_settings_open_close_departure_notice);
		mOpenCloseView.setOnClickListener(this);
		
		mOpenClosePreferLoginView = (ImageView) baseView.findViewById(R.id.more_settings_open_close_prefer_login_img);
		mOpenClosePreferLoginView.setOnClickListener(this);;
		
		TextView viersionText = (TextView) baseView
				.findViewById(R.id.tf_more_apply_check_version_current_version);
		viersionText.setText(TrainFinderApplication.VERSION);
		// The images start out matching the stored flags, so they agree with what onClick will
		// read on the first tap.
		if (mSP.getBoolean(KEY_SP_KEY_NOTICE_DEPARTURE_OPEN, false)) {
			mOpenCloseView
					.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
		} else {
			mOpenCloseView
					.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
		}
		if (mSP.getBoolean(KEY_SP_KEY_PREFER_LOGIN_OPEN, false)) {
			mOpenClosePreferLoginView.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
		} else {
			mOpenClosePreferLoginView.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
		}
	}

	/**
	 * Shows a web page inside an AlertDialog; the agree button and cancel listener have empty
	 * bodies, so either one only closes the dialog and nothing is stored.
	 */
	private void showUserLicense() {

		View v = LayoutInflater.from(mParentActivity).inflate(
				R.layout.tf_dialog_user_license_web_view_layout, null);
		WebView webview = (WebView) v.findViewById(R.id.webView_user_listence);
		String url = "http://service.example/client/disclaimer?req_source=TrainFinder";
		webview.loadUrl(ServerSetting.url(url));

		AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);

		builder.setTitle(R.string.trainfinder2_title_user_lisence);
		builder.setView(v);

		builder.setPositiveButton(R.string.trainfinder2_title_agree,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {

			}
		});
		Dialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * 关于我们 联系方式
	 */
	private class ContactUsDlg extends Dialog {

		/**
		 * Each button starts an external intent through the parent activity: a browser view, the
		 * phone dialer or a mail composer.
		 */
		private View.OnClickListener mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.contact_us_dlg_web: 
					Uri uri = Uri.parse("http://www.company.example");
					mParentActivity.startActivity(new Intent(
							Intent.ACTION_VIEW, uri));
					break;
				case R.id.contact_us_dlg_call:
					mParentActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")));
					break;
				case R.id.contact_us_dlg_sms: {
					Uri uriMail = Uri.parse("mailto:support@company.example");
					Intent it = new Intent(Intent.ACTION_SENDTO, uriMail);
					mParentActivity.startActivity(it);
				}
					break;
				default:
					break;
				}
				// Runs for every click, so any button closes the dialog.
				dismiss();
			}
		};

		/**
		 * Uses the dialog style shared with NoticeDepartureDlg and hooks all three buttons to
		 * mListener.
		 */
		public ContactUsDlg(Context context) {
			super(context, R.style.tf_date_dialog_theme);
			View parentView = LayoutInflater.from(context).inflate(
					R.layout.tf_contact_us_dialog_layout, null);
			parentView.findViewById(R.id.contact_us_dlg_web).setOnClickListener(mListener);
			parentView.findViewById(R.id.contact_us_dlg_call).setOnClickListener(mListener);
			parentView.findViewById(R.id.contact_us_dlg_sms).setOnClickListener(mListener);
			setContentView(parentView);
		}
	}

	@Override
	protected IControl initController() {
		return null;
	}

	/**
	 * 出发提醒
	 */
	private class NoticeDepartureDlg extends Dialog {
		/**
		 * Set true while either wheel is being dragged; the change listener skips title updates
		 * during a drag, and onScrollingFinished refreshes the title once.
		 */
		private boolean timeScrolled; // 时间滚轮是否正在滑动
		private final WheelView hours; // 小时滚轮
		private final WheelView mins; // 分钟滚轮
		private TextView mTitleView; // 弹框Title

		/**
		 * OK runs in this order: save both wheel positions, clear the noticed flags, broadcast,
		 * close. Clearing comes before the broadcast so the receiver sees the reset rows.
		 */
		private View.OnClickListener mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.notice_departure_dlg_set_pre_time_ok:

					// Both adapters start at 0, so the item index equals the value shown: hour
					// index 3 is stored as 3.
					ContextSaveUtils.saveSharePre(
							TFMoreFragmentNew.KEY_SP_NAME,
							TFMoreFragmentNew.KEY_SP_KEY_NOTICE_DEPARTURE_HOUR,
							hours.getCurrentItem());
					ContextSaveUtils.saveSharePre(
							TFMoreFragmentNew.KEY_SP_NAME,
							TFMoreFragmentNew.KEY_SP_KEY_NOTICE_DEPARTURE_MIN,
							mins.getCurrentItem());
					// 提醒设置成功后，已提醒过的车票需要重新设置提醒
					resetNoticedHistory();
					mParentActivity
							.sendBroadcast(new Intent(
									"cn.jalvetix.trainfinder.service.train.notice_departure_time"));
					dismiss();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * 重置已提醒过的车票的提醒状态为"N"
		 */
		private void resetNoticedHistory() {
			ContentResolver cr = mParentActivity.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("is_had_noticed", "N");
			// A null selection updates every row behind this URI, and the number of affected rows
			// is logged.
			int rows = cr.update(
					FavoritesTrainsProvider.URI_ORDER_INFO_FOR_NOTICE_DEPARTURE,
					values, null, null);
			LogUtils.e(tag, "resetNoticedHistory():rows=" + rows);

		}

		public NoticeDepartureDlg(Context context) {
			super(context, R.style.tf_date_dialog_theme);
			View parentView = LayoutInflater.from(context).inflate(
					R.layout.tf_notice_departure_pre_time_dialog_layout, null);
			mTitleView = (TextView) parentView
					.findViewById(R.id.notice_departure_dlg_set_pre_time_title);
			parentView.findViewById(R.id.notice_departure_dlg_set_pre_time_ok)
					.setOnClickListener(mListener);

			// 小时
			hours = (WheelView) parentView.findViewById(R.id.hour);
			// Hours run 0 to 23, and setCyclic lets the wheel wrap from 23 back to 0.
			NumericWheelAdapter hourAdapter = new NumericWheelAdapter(
					mParentActivity, 0, 23);
			hours.setViewAdapter(hourAdapter);
			hours.setCyclic(true);

			// 分钟
			mins = (WheelView) parentView.findViewById(R.id.mins);
			NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(
					mParentActivity, 0, 59, "%02d");
			mins.setViewAdapter(minuteAdapter);
			mins.setCyclic(true);

			// Builds the title from the current items, for example hour 2 and minute 5 give "2" +
			// hour char + "5" + minute char, filled into the title format string.
			OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!timeScrolled) {
						String titleVale = hours.getCurrentItem()
								+ getString(R.string.trainfinder2_char_hour)
								+ mins.getCurrentItem()
								+ getString(R.string.trainfinder2_char_minute);
						mTitleView
								.setText(getString(
										R.string.trainfinder2_title_notice_departure_dlg_title,
										titleVale));
					}
				}
			};
			OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					timeScrolled = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					timeScrolled = false;
					String titleVale = hours.getCurrentItem()
							+ getString(R.string.trainfinder2_char_hour)
							+ mins.getCurrentItem()
							+ getString(R.string.trainfinder2_char_minute);
					mTitleView
							.setText(getString(
									R.string.trainfinder2_title_notice_departure_dlg_title,
									titleVale));
				}
			};
			// Shared by both wheels: tapping an item animates that wheel to it.
			OnWheelClickedListener click = new OnWheelClickedListener() {
				@Override
				public void onItemClicked(WheelView wheel, int itemIndex) {
					wheel.setCurrentItem(itemIndex, true);
				}
			};
			hours.addClickingListener(click);
			mins.addClickingListener(click);
			hours.addScrollingListener(scrollListener);
			mins.addScrollingListener(scrollListener);
			hours.addChangingListener(wheelListener);
			mins.addChangingListener(wheelListener);

			// Runs before setContentView, so the dialog opens already showing the saved time or
			// the default.
			refreshUI();

			setContentView(parentView);

			// 设置时间滚轮对齐间隔分割线
			int centerLinesDistance = hours.getCenterLineDistance();
			TextView distanceView = (TextView) parentView
					.findViewById(R.id.notice_departure_dlg_lines_distance_view);
			distanceView.setHeight(centerLinesDistance);
		}

		private void refreshUI() {
			// Only the minute key is checked; the OK button writes hour and minute together, so
			// the hour is read without its own check.
			if (ContextSaveUtils
					.isContainsKeyInSharePre(
							TFMoreFragmentNew.KEY_SP_NAME,
							TFMoreFragmentNew.KEY_SP_KEY_NOTICE_DEPARTURE_MIN)) {
				int min = ContextSaveUtils
						.getSharePreInt(
								TFMoreFragmentNew.KEY_SP_NAME,
								TFMoreFragmentNew.KEY_SP_KEY_NOTICE_DEPARTURE_MIN);
				int hour = ContextSaveUtils
						.getSharePreInt(
								TFMoreFragmentNew.KEY_SP_NAME,
								TFMoreFragmentNew.KEY_SP_KEY_NOTICE_DEPARTURE_HOUR);
				hours.setCurrentItem(hour);
				mins.setCurrentItem(min);

				String titleVale = hour
						+ getString(R.string.trainfinder2_char_hour) + min
						+ getString(R.string.trainfinder2_char_minute);
				mTitleView.setText(getString(
						R.string.trainfinder2_title_notice_departure_dlg_title,
						titleVale));
			} else {// 无出发提醒记录（默认设为1小时0分钟）
				// Default when nothing is saved: 1 hour 0 minutes, with a matching title.
				hours.setCurrentItem(1);
				mins.setCurrentItem(0);
				String titleVale = "1" + getString(R.string.trainfinder2_char_hour)
						+ "0"
						+ getString(R.string.trainfinder2_char_minute);
				mTitleView.setText(getString(
						R.string.trainfinder2_title_notice_departure_dlg_title,
						titleVale));
			}

		}

	}
}
