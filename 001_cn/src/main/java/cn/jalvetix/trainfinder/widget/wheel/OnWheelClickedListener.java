package cn.jalvetix.trainfinder.widget.wheel;

/**
 * Interface defining the wheel item clicked listener
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when wheel item clicked
     * 
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
