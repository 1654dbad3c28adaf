/*
 * Wraps a title TextView and an EditText, both found by id inside a given parent view, so callers
 * can label, read, fill, restrict and enable the field through one object. The two-argument
 * constructor blanks both texts and builds a shake animation. The title and hint constructors call
 * it first and then set their own strings. playTipAnimation plays the shake on the input.
 */
package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

public class InputItem
{
	TextView mTitle;
	EditText mInput;
	Animation mTipAnimation;

	public InputItem(Context context, View parent)
	{
		mTitle = (TextView) parent.findViewById(R.id.title);
		mTitle.setText("");
		mInput = (EditText) parent.findViewById(R.id.input);
		mInput.setHint("");
				
		// The animation moves the field 10 px right and back, and CycleInterpolator(7f) repeats
		// that swing seven times within the 1000 ms, so each swing takes about 143 ms.
		Animation translateAnimation = new TranslateAnimation(0.0f, 10f, 0.0f, 0.0f);
		translateAnimation.setDuration(1000);
		CycleInterpolator cycleInterpolator = new CycleInterpolator(7f);
		translateAnimation.setInterpolator(cycleInterpolator);
		
		mTipAnimation = translateAnimation;
	}

	public InputItem(Context context, View parent, int resTitle, int resHint)
	{
		this(context,
			 parent,
			 context.getString(resTitle),
			 context.getString(resHint));
	}

	public InputItem(Context context, View parent, String title, String hint)
	{
		this(context, parent);
		
		mTitle.setText(title);
		mInput.setHint(hint);
	}	

	public String getInputText()
	{
		return mInput.getText().toString();
	}
	
	public EditText getInputView()
	{
		return mInput;
	}
	
	public void setInputText(int id)
	{
		mInput.setText(id);
	}
	
	public void setInputText(String text)
	{
		mInput.setText(text);
	}

	public void setInputType(int type)
	{
		mInput.setInputType(type);
	}
	
	public void setMaxLength(int length)
	{
		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(length);
		// setFilters replaces any filters already on the field rather than adding to them.
		mInput.setFilters(new InputFilter[]{filter});
	}
	
	public void playTipAnimation()
	{
		mInput.startAnimation(mTipAnimation);
	}
	
	public void setInputTextEnabled(boolean flag){
		// mInput is null when the parent has no view with id input.
		if (mInput != null){
			mInput.setEnabled(flag);
		}
	}
}
