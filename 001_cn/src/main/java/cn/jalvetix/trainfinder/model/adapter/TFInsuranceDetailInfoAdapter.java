/*
 * Supplies gallery pages built from two parallel lists of resource ids. At each position, the
 * image list holds the picture and the description list holds the step text. The row count follows
 * the image list alone, and a page whose image id is zero or less is drawn blank.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

import java.util.List;

public class TFInsuranceDetailInfoAdapter extends BaseAdapter {

    private final static String tag = "TFInsuranceDetailInfoAdapter";

    private Context mContext;
    private List<Integer> mImgIdList;
    private List<Integer> mDescIdList;
    

    public TFInsuranceDetailInfoAdapter(Context context, List<Integer> imgList, List<Integer> descList) {
        mContext = context;
        mImgIdList = imgList;
        mDescIdList = descList;
    }

    /**
     * Replaces only the image id list. The description list from the constructor stays, so it must
     * still hold an entry for each position of the new list.
     */
    public void setData(List<Integer> adapter) {
        mImgIdList = adapter;
    }

    @Override
    public int getCount() {
        return mImgIdList != null ? mImgIdList.size() : 0;
    }

    @Override
    public Integer getItem(int position) {
        // With no image list this yields 0, which getView draws as an empty page.
        return mImgIdList != null ? mImgIdList.get(position) : Integer.valueOf(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater ll = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = ll.inflate(R.layout.tf_insurance_gallery_item_layout, null);
        }

        // Only ids above zero count as real resources. Zero or less clears the image and the text,
        // so a reused view shows a blank page instead of an earlier step.
        int id = getItem(position).intValue();
        if(id > 0){
            ImageView img_view = (ImageView)view.findViewById(R.id.tf_insurance_gallery_img_view);
            img_view.setImageResource(id);
            
            TextView desc_tv = (TextView)view.findViewById(R.id.tf_insurance_gallery_step_desc);
            desc_tv.setText(mDescIdList.get(position).intValue());
        } else {
            ((ImageView)view.findViewById(R.id.tf_insurance_gallery_img_view)).setImageDrawable(null);
            ((TextView)view.findViewById(R.id.tf_insurance_gallery_step_desc)).setText(null);
        }
        return view;
    }
}
