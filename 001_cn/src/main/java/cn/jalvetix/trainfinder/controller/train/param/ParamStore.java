package cn.jalvetix.trainfinder.controller.train.param;

import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;

/**
 * The rules config under the name the purchase screens use.
 */
public class ParamStore extends ConfigManager {
}
