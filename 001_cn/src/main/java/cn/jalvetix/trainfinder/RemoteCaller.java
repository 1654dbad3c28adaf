package cn.jalvetix.trainfinder;

import com.jalvetix.train12306.ActionCallback;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListCompletedResponse;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.train12306.response.Response;

/**
 * 通过脚本引擎调用动作和函数；ActionCallback 按动作名取应答类型。
 */
public class RemoteCaller {
    private static final RemoteCaller instance = new RemoteCaller();

    public static RemoteCaller getInstance() {
        return instance;
    }

    public Object invoke(String funcName, Object[] args) {
        return TrainJsEngine.getInstance().invoke(funcName, args);
    }

    /** 客户端状态：引擎当前的 cookie。 */
    public String getClientState() {
        return TrainJsEngine.getInstance().getCookies();
    }

    public void execute(String action, ActionCallback callback, Object[] args) {
        if ("QueryCompleteOrdersAction".equals(action)) {
            TrainJsEngine.getInstance().runAsync(action, new Forward<GetOrderListCompletedResponse>(callback) {
            }, args);
        } else {
            TrainJsEngine.getInstance().runAsync(action, new Forward<GetOrderListUncompletedResponse>(callback) {
            }, args);
        }
    }

    private static abstract class Forward<T extends Response> extends ResponseCallback<T> {
        private final ActionCallback callback;

        Forward(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void succeed(T result) {
            callback.succeed(result);
        }

        @Override
        public void fail(T result) {
            callback.fail(result);
        }

        @Override
        public void occurException(Exception ex) {
            callback.occurException(ex);
        }
    }
}
