/*
 * Renders each string choice of a single-select list as HTML and shows the reminder view only for
 * items that contain 保险.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

import java.util.List;

class InsuranceSelectAdapter extends TFSubmitSuccessActivity.SingleSelectAdapter<String> {  
    InsuranceSelectAdapter(TFSubmitSuccessActivity mainAct, Context context, List<String> list) {  
        // SingleSelectAdapter is an inner class of TFSubmitSuccessActivity, so its constructor
        // needs an enclosing instance, passed in as mainAct.
        mainAct.super(context, list);
    }  
      
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
        View view = super.getView(position, convertView, parent);
        TextView txt = (TextView) view.findViewById(R.id.single_select_item_text);
		txt.setText(Html.fromHtml(getItem(position)));
		TextView remine = (TextView) view.findViewById(R.id.insurance_remine_text);
		// Visibility is set in both branches because a recycled convertView may still carry the
		// previous row's state.
		if(getItem(position).contains("保险")){
			remine.setVisibility(View.VISIBLE);
		}
		else{
			remine.setVisibility(View.GONE);
		}
		return view;
    }  
  
}
