/*
 * Wraps a title, a clickable selector TextView and a loading ProgressBar, all found by id inside a
 * parent view. setProgress swaps which of the spinner and the selector is visible, so only one
 * shows at a time. The selector text comes from the constructors or setSelectorText.
 * setOnClickListener gives the selector a caller-chosen id and listener, and playTipAnimation
 * shakes it.
 */
package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

public class SelectItem
{
	TextView mTitle;
	public TextView mSelector;
	ProgressBar mLoading;
	Animation mTipAnimation;

	public SelectItem(Context context, View parent)
	{
		mTitle = (TextView) parent.findViewById(R.id.title);
		mTitle.setText("");
		mTitle.setClickable(false);
		mSelector = (TextView) parent.findViewById(R.id.selector);
		mSelector.setText("");
		mLoading = (ProgressBar) parent.findViewById(R.id.loading);
		mLoading.setVisibility(View.GONE);
		
		// This uses the same shake as InputItem: a 10 px swing repeated seven times over 1000 ms.
		Animation translateAnimation = new TranslateAnimation(0.0f, 10f, 0.0f, 0.0f);
		translateAnimation.setDuration(1000);
		CycleInterpolator cycleInterpolator = new CycleInterpolator(7f);
		translateAnimation.setInterpolator(cycleInterpolator);
		
		mTipAnimation = translateAnimation;
		
		// This leaves the spinner INVISIBLE rather than the GONE set above, so it keeps its space
		// and the row keeps its size when loading is toggled later.
		setProgress(false);
	}

	public SelectItem(Context context, View parent, int resTitle, int resHint)
	{
		this(context, parent, context.getString(resTitle), context.getString(resHint));
	}

	public SelectItem(Context context, View parent, String title, String hint)
	{
		this(context, parent);
		
		mTitle.setText(title);
		mSelector.setText(hint);
	}

	public void setProgress(boolean flag)
	{
		if (flag)
		{
			mLoading.setVisibility(View.VISIBLE);
			mSelector.setVisibility(View.INVISIBLE);
		}
		else
		{
			mLoading.setVisibility(View.INVISIBLE);
			mSelector.setVisibility(View.VISIBLE);
		}
	}

	public void setOnClickListener(View.OnClickListener click, int id)
	{
		// This overwrites the selector's layout id, so one shared listener can tell rows apart
		// with v.getId().
		mSelector.setId(id);
		mSelector.setOnClickListener(click);
	}
	
	public void setSelectorText(int id)
	{
		mSelector.setText(id);
	}
	
	public void setSelectorText(String text)
	{
		mSelector.setText(text);
	}
	
	public void playTipAnimation()
	{
		mSelector.startAnimation(mTipAnimation);
	}
	
	public void setMode(boolean isModeTypeDrawable, Drawable drawable)
	{
		// A true flag removes all compound drawables and ignores the given one. False puts the
		// drawable at the right end, and setCompoundDrawables draws it only if its bounds are
		// already set.
		if (isModeTypeDrawable){
			mSelector.setCompoundDrawables(null, null, null, null);
		}else{
			mSelector.setCompoundDrawables(null, null, drawable, null);
		}
	}

	public String getText() {
		return mSelector.getText().toString();
	}

}
