package cn.jalvetix.trainfinder.activity.train;

/**
 * The screen that asks a widget to load its content (TFAdvIka.loadBannerInfo); the widget shows
 * the result itself.
 */
public interface TrainActivityCallback {
}
