/*
 * Callback pair for signalling that loading has started and ended.
 */
package cn.jalvetix.trainfinder.activity.train;

public interface OnLoadListener {

    public void showLoading();

    public void endLoading();

}
