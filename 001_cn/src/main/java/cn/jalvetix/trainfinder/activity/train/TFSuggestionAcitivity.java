/*
 * Collects a contact and a suggestion text, checks both, and hands them to the control that
 * ControlLoader returns for 39, which is created with this activity as its callback. When that
 * control reports completion through suggestionDone, the screen closes.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.icontroller.common.ISuggestionControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontrollerback.common.ISuggestionControlBack;

public class TFSuggestionAcitivity extends BaseActivity implements View.OnClickListener, ISuggestionControlBack 
{
	private final String tag = "TFSuggestionAcitivity";

	public static void launch(Activity prev) {
		prev.startActivity(new Intent(prev, TFSuggestionAcitivity.class));
	}
	
	private EditText contactEdit;
	private EditText contentEdit;
	
	@Override
	protected BasePresenter createPresenter() {
		return newPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_suggestion_activity);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(R.string.trainfinder2_more_about_suggestion_content);
		
		findViewById(R.id.suggestion_submit_btn).setOnClickListener(this);
		contactEdit = (EditText) findViewById(R.id.suggestion_contact);
		contentEdit = (EditText) findViewById(R.id.suggestion_content);
	}

	@Override
	public void suggestionDone() {
		// Called back through ISuggestionControlBack once the control reports the suggestion done.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.suggestion_submit_btn:{
			String contact = contactEdit.getText().toString();
			String content = contentEdit.getText().toString();
			// Content is checked first and is not trimmed, so only a completely empty field is
			// rejected here.
			if (content.length() == 0) {
				ToastUtil.show(this, getString(R.string.trainfinder2_suggestion_tips_input_content));
				return;
			}
			// The contact must pass either the mobile check or the email check of DateFormatUtil;
			// if both fail, nothing is submitted.
			if (!(DateFormatUtil.isValidMobile(contact) || DateFormatUtil.isValidEmail(contact))) {
				ToastUtil.show(this, getString(R.string.trainfinder2_suggestion_tips_input_contact));
				return;
			}
			((ISuggestionControl)presenter).submitSuggestion(contact, content);
			break;
		}
		}
	}
	
	protected ISuggestionControl newPresenter() {
		// The control returned for 39 is cast to ISuggestionControl. A control of another type
		// throws ClassCastException here.
		return (ISuggestionControl) ControlLoader.getInstance(this).getController(39, this);
	}

}
