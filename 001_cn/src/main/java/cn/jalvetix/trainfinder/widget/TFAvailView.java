/*
 * Layout view that, when built, gets a controller from ControlLoader with itself as the callback
 * and asks it for availability. The answer arrives in getAvlDone. That method turns the item's
 * level value and description into an HTML font tag in a color chosen by level, then shows it as a
 * long toast.
 */
package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jalvetix.trainfinder.icontroller.common.IAvlControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontrollerback.common.IAvlControlBack;
import cn.jalvetix.trainfinder.model.item.AvailabilityItem;

public class TFAvailView extends LinearLayout implements IAvlControlBack {
	private Context mContext;
	private IAvlControl mControl;

	public TFAvailView(Context context){
		this(context, null);
	}

	public TFAvailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context){
		mContext = context;
		// The cast needs the controller returned for these arguments to implement IAvlControl;
		// otherwise a ClassCastException is thrown.
		mControl = (IAvlControl) ControlLoader.getInstance(mContext).getController(21, this);
		mControl.getAvl();
	}

	@Override
	public void getAvlDone(final AvailabilityItem item) {
		String text = formatTextColor(item);
		// A null result, which comes from a missing level value or description, is passed on as
		// null instead of being parsed as HTML.
		Toast.makeText(mContext, text == null ? null : Html.fromHtml(text), Toast.LENGTH_LONG).show();
	}

	private String formatTextColor(AvailabilityItem item){
		StringBuilder avail = new StringBuilder();
		String format = null;;
		// For example, level "2" with description d gives <font color="#e2925e">d</font>. A level
		// outside "1" to "4" gives an empty string, and a null field gives null.
		if(item.getLevelValue()!=null && item.getLevelDesc()!= null){

			if(item.getLevelValue().equals("1")){
				avail.append(String.format("<font color=\"#%x\">%s</font>", 0x72951e, item.getLevelDesc()));
			}else if(item.getLevelValue().equals("2")){
				avail.append(String.format("<font color=\"#%x\">%s</font>", 0xe2925e, item.getLevelDesc()));
			}else if(item.getLevelValue().equals("3")){
				avail.append(String.format("<font color=\"#%x\">%s</font>", 0xe3007a, item.getLevelDesc()));
			}else if(item.getLevelValue().equals("4")){
				avail.append(String.format("<font color=\"#%x\">%s</font>", 0x960000, item.getLevelDesc()));
			}

			format = avail.toString();

		}
		return format;
	}
}
