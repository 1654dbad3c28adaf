package com.jalvetix.train12306.response;

import java.util.List;

/**
 * The banners to show (GetBannerInfoAction); linkType "1" opens content_url in the app, "2" in the browser.
 */
public class GetBannerInfoResponse extends Response {
    public List<BannerInfo> data;

    public static class BannerInfo {
        public String title;
        public String description;
        public String picture_url;
        public int picture_width;
        public int picture_height;
        public String linkType;
        public String content_url;
        public String shareText;
    }
}
