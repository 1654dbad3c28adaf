package cn.jalvetix.trainfinder.control.base;

import cn.jalvetix.trainfinder.control.BasePresenter;

/**
 * The banner control (ControlFactory id 20) as TFAdvIka holds it; TFAdvIka loads its banners
 * through GetBannerInfoAction and calls nothing on it.
 */
public interface DownloadListener2 extends BasePresenter {
}
