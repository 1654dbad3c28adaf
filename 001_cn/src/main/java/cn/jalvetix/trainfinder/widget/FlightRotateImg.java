/*
 * Image view that shows a refresh icon scaled to fit the centre and starts the R.anim.rotate
 * animation as soon as it is built. setVisible either shows the view and restarts the animation,
 * or sets it GONE and clears the animation.
 */
package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jalvetix.trainfinder.R;

public class FlightRotateImg extends ImageView {
	
	private Context mContext;
	
	public FlightRotateImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		rotate();
		setImageResource(R.drawable.trainfinder_ic_refresh_pressed);
		setScaleType(ScaleType.FIT_CENTER);
	}
	
	public FlightRotateImg(Context context) {
		this(context, null);
		mContext = context;
		rotate();
		setImageResource(R.drawable.trainfinder_ic_refresh_pressed);
		setScaleType(ScaleType.FIT_CENTER);
	}
	
	private void rotate(){
		// Each call loads a new Animation instance, so every restart begins from its first frame.
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
		FlightRotateImg.this.startAnimation(anim);
	}
	
	public void setVisible(boolean isVisi){
		if (isVisi){
			setVisibility(View.VISIBLE);
			rotate();
		} else {
			setVisibility(View.GONE);
			clearAnimation();
		}
	}

}
