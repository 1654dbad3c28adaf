package cn.jalvetix.trainfinder.model;

import cn.jalvetix.common.util.TrainOrderSession;

/**
 * 登录用户的数据
 */
public class UserModel {

	/** 清除保存的登录凭据（重新登录前） */
	public static void clear() {
		TrainOrderSession.clearLoginCredentials();
	}
}
