package cn.jalvetix.trainfinder.service.train;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;

/**
 * 抢票服务的接口：开始、停止一个抢票单，设置会话和客户端状态。服务与界面在同一进程，GrabTicketStub 为本地 binder。
 */
public interface IGrabTicketService extends IInterface {

    void startGrab(AutoSubmitOrderItem order) throws RemoteException;

    void stopGrab(AutoSubmitOrderItem order) throws RemoteException;

    void setSession(String session) throws RemoteException;

    void setClientState(String clientState) throws RemoteException;

    public static abstract class GrabTicketStub extends Binder implements IGrabTicketService {
        private static final String DESCRIPTOR = "cn.jalvetix.trainfinder.service.train.IGrabTicketService";

        public GrabTicketStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGrabTicketService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IGrabTicketService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
