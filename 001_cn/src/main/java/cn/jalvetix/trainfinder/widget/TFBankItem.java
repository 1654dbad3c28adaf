/*
 * Row view for one bank in a list, showing a name, an icon and an optional description inflated
 * from one layout. The bank code is kept in a field and also as the tag of the inner row view.
 * That same inner view receives the click listener, so a listener can read the code from the view
 * it is handed. The description starts hidden: setBankDesc(String) and refreshDesc show it, while
 * setBankDesc(int) only changes its text.
 */
package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

public class TFBankItem extends LinearLayout {
    private Context context;
    private ViewGroup rootView;
    private TextView nameView;
    private TextView descView;
    private ImageView iconView;
    private String bankCode;
    
    
    public TextView getmBankDesc() {
        return descView;
    }

    public TFBankItem(Context context) {
        this(context, null);
    }

    public TFBankItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is attached to this view, then rootView is pointed at the inner bank_item
        // view, so the tag and click listener land there.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.tf_bank_item, this, true);
        rootView = (ViewGroup) this.findViewById(R.id.bank_item);
        nameView = (TextView) rootView.findViewById(R.id.name_title);
        iconView = (ImageView) rootView.findViewById(R.id.bank_list_item_icon_view);
        descView = (TextView) rootView.findViewById(R.id.bank_list_item_desc_view);
        
        // Stays hidden until setBankDesc(String) or refreshDesc runs.
        descView.setVisibility(View.GONE);
    }

    public void setBankName(String text) {
        nameView.setText(text);
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
        this.rootView.setTag(bankCode);
    }
    
    public String getBankCode() {
        return bankCode;
    }
    
    public void setBankIcon(int id) {
        iconView.setImageResource(id);
    }
    
    public void setListener(OnClickListener listener){
        rootView.setOnClickListener(listener);
    }
    
    /**
     * Sets the text only. A hidden description stays hidden until refreshDesc is called.
     */
    public void setBankDesc(int id){
        descView.setText(id);
    }
    
    public void setBankDesc(String desc){
        descView.setText(desc);
        descView.setVisibility(VISIBLE);
    }
    
    /** Shows the description again after its text changed while hidden. */
    public void refreshDesc(){
        descView.setVisibility(VISIBLE);
        // Requests a layout pass so the row is measured again with the newly visible text.
        descView.requestLayout();
    }

    public void setDescColorRed(){
        descView.setTextColor(context.getResources().getColor(R.color.trainfinder_color_red));
    }
}
