/*
 * Fetches a bulletin as JSON and passes its data to the host through BulletinCallback. onDataParse
 * reads the stream into a string and maps it onto GetBulletinAdapter, keeping the result in a
 * field; onHttpDownLoadDone then forwards the data only when the adapter exists, its status is 200
 * and its data is present.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.trainfinder.callback.train.BulletinCallback;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.control.BulletinView;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.parser.adapter.GetBulletinAdapter;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.util.StringUtils;

import java.io.InputStream;

public class GetBulletinControl extends BaseControl implements BulletinView, ControlEvents.ActivityListener, ControlEvents.RequestListener {

    private GetBulletinAdapter bulletinAdapter;
    private int bulletinRequestId = -1;
    private BulletinCallback bulletinCallback;
    private BulletinService requestService;

    /**
     * The host must implement BulletinCallback, since the constructor casts it.
     */
    public GetBulletinControl(ControlHost controlHost) {
        bulletinCallback = (BulletinCallback) controlHost;
        requestService = (BulletinService) (ServiceLocator.getInstance()
                .getService(9));
    }

    /**
     * A null stream, empty body or JSON error returns null, so no callback follows. Unknown JSON
     * properties are ignored, so extra fields in a reply do not fail parsing. An id other than
     * bulletinRequestId still returns "Success" without parsing.
     */
    @Override
    public String onDataParse(int requestId, InputStream contentStream) {
        if (contentStream == null) {
            return null;
        }
        if (requestId == bulletinRequestId) {
            String jsonStr = DateFormatUtil.readStream(contentStream);
            if (StringUtils.isEmpty(jsonStr)) {
                return null;
            }

            ObjectMapper om = new ObjectMapper();
            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            try {
                bulletinAdapter = om.readValue(jsonStr, GetBulletinAdapter.class);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return "Success";
    }

    @Override
    public void onHttpDownLoadDone(int requestId, String response) {
        if (requestId == bulletinRequestId) {
            if (response == "Success") {
                if (bulletinAdapter != null) {
                    if (bulletinAdapter.getStatus() == 200 && bulletinAdapter.getData() != null) {
                        if (bulletinCallback != null) {
                            bulletinCallback.onBulletinReceived(bulletinAdapter.getData());
                        }
                    }
                }

            }
        }

    }

    /**
     * Both helper hooks return null, so no download listener or action list is given to the base
     * class.
     */
    @Override
    protected ControlEvents.RequestListener initActionHelperOnHttpDownloadListener() {
        return null;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return null;
    }

}
