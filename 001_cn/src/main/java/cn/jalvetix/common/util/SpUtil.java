package cn.jalvetix.common.util;

/** AppContext 的别名 */
public class SpUtil extends AppContext {
}
