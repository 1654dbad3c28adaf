/*
 * Feeds a gallery list with images and captions, one item per drawable resource id in the image
 * list. The caption comes from the description list at the same index, so the two lists are
 * parallel and the description list must be at least as long. A view handed back for reuse is
 * filled again rather than inflated anew.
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

public class InsuranceGalleryAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> imageIds;
    private List<Integer> descriptionIds;

    public InsuranceGalleryAdapter(Context context, List<Integer> imageIds, List<Integer> descriptionIds) {
        this.context = context;
        this.imageIds = imageIds;
        this.descriptionIds = descriptionIds;
    }

    @Override
    public int getCount() {
        // A null image list gives an empty gallery rather than a crash.
        return imageIds != null ? imageIds.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getImageId(i);
    }

    /**
     * Returns 0 when there is no image list, which getView treats as "leave the view unfilled".
     */
    public Integer getImageId(int i) {
        return imageIds != null ? imageIds.get(i) : Integer.valueOf(0);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.tf_insurance_gallery_item_layout, null);
        }

        int resourceId = getImageId(i);
        // Only a positive resource id fills the view; for an id of 0 the (possibly recycled) view
        // is returned as it is.
        if (resourceId > 0) {
            ImageView imageView = (ImageView) view.findViewById(R.id.tf_insurance_gallery_img_view);
            imageView.setImageResource(resourceId);

            TextView textView = (TextView) view.findViewById(R.id.tf_insurance_gallery_step_desc);
            // Reads the caption from the same index, so a description list shorter than the image
            // list throws here.
            textView.setText(descriptionIds.get(i).intValue());
        }
        return view;
    }
}
