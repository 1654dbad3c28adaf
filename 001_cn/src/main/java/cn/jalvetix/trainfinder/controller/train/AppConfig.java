package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;

/**
 * The rules config as a field, for the controls that read it through AppConfig.configManager.
 */
public class AppConfig {
	public static final ConfigManager configManager = new ConfigManager();
}
