package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The train head of the grab-ticket confirm screen; it shows the same as the seat-type screen's head.
 */
public class TFTicketDetailTrainInfoView extends TFSelectSeatTypeTrainInfoView {

	public TFTicketDetailTrainInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
