/*
 * Dialog in the tf_date_dialog_theme style that shows the given message and dismisses itself when
 * the view with id help_cover_parent_layout is tapped.
 */
package cn.jalvetix.trainfinder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

public class TFHelpCoverDlg extends Dialog {
    
	public TFHelpCoverDlg(Context context, String msg) {
		super(context, R.style.tf_date_dialog_theme);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View parent = layoutInflater.inflate(R.layout.tf_help_info_dialog_layout, null);
		View layout = parent.findViewById(R.id.help_cover_parent_layout);
		// mListener is already set at this point, because Java runs field initializers after
		// super() and before the rest of the constructor body.
		layout.setOnClickListener(mListener);
		TextView msgTxt = (TextView)parent.findViewById(R.id.help_cover_msg);
		msgTxt.setText(msg);
		setContentView(parent);
	}
    
    View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.help_cover_parent_layout:
                dismiss();
                break;
                
            default:
                break;
            }
        }
    };
}
