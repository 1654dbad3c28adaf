package com.jalvetix.train12306;

import com.jalvetix.train12306.response.Response;

/**
 * 执行脚本动作后的回调，结果按 Response 交回，由实现自行转换为具体的响应类型
 */
public abstract class ActionCallback {

	/**
	 * 该动作成功后的调用
	 */
	public abstract void succeed(Response result);

	/**
	 * 该动作失败后的调用
	 */
	public abstract void fail(Response result);

	/**
	 * 该动作异常后的调用
	 */
	public abstract void occurException(Exception ex);

}
