// Stand-in for the Umeng analytics SDK (not available here): same as UmengAnalytics, under its other name.
package cn.jalvetix.common.umeng;

public class UmengUtil extends UmengAnalytics {
}
