/*
 * Lets the user pick the seat types to grab. It reads the current selection and the available
 * seats from TrainOrderSession and writes the chosen list back. A "no limit" check view follows
 * the selection: its Boolean tag is true when nothing is selected and false otherwise, and the
 * adapter's change listener keeps its image and tag in step. The confirm button stores the result
 * and returns RESULT_OK to the caller that used start.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.SeatTypePresenter;
import cn.jalvetix.trainfinder.model.adapter.SeatTypeAdapter;
import cn.jalvetix.trainfinder.view.control.SeatTypeCallback;

import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;

import java.util.List;

public class TFGrabTicketsSeatTypeActivity extends BaseActivity implements View.OnClickListener,
        SeatTypeCallback {

    private ListView seatListView;
    private SeatTypeAdapter seatAdapter;

    private ImageView noLimitCheckView;

    private ViewGroup noLimitParentLayout;

    /**
     * Started for a result with request code 1001, so the caller receives the outcome in
     * onActivityResult.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TFGrabTicketsSeatTypeActivity.class);
        activity.startActivityForResult(intent, 1001);

    }

    @Override
    protected BasePresenter createPresenter() {
        return createPresenter6();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_grab_tickets_seat_type_activity);

        initViews();
    }

    private void initAdapter() {
        List<SeatInfo> selectedSeats = TrainOrderSession.getSeatInfoList();
        List<SeatInfo> allSeats = TrainOrderSession.getAvailableSeats();

        // The adapter receives the session's current selection, every available seat and the
        // listener that keeps the no-limit view in step.
        seatAdapter = new SeatTypeAdapter(this, selectedSeats, allSeats, seatChangeListener);
    }

    private void initViews() {

        initAdapter();

        // 设置标题
        ((TextView) findViewById(R.id.head_title))
                .setText(R.string.trainfinder2_title_grab_tickets_select_seat_type);

        seatListView = (ListView) findViewById(R.id.grab_tickets_seat_type_list_view);
        seatListView.setAdapter(seatAdapter);

        View btn = findViewById(R.id.grab_tickets_seat_type_selected_btn);
        btn.setOnClickListener(this);

        noLimitCheckView = (ImageView) findViewById(R.id.grab_tickets_no_limit_seat_type_check_view);
        noLimitCheckView.setOnClickListener(this);
        noLimitParentLayout = (ViewGroup) findViewById(R.id.grab_tickets_no_limit_seat_type_check_parent_layout);
        noLimitParentLayout.setVisibility(View.VISIBLE);
        // The initial state comes from the session. A non-empty stored list shows the unchecked
        // image with tag false, and a null or empty list shows the checked image with tag true.
        if (TrainOrderSession.getSeatInfoList() != null && TrainOrderSession.getSeatInfoList().size() > 0) {
            noLimitCheckView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
            noLimitCheckView.setTag(false);
        } else {
            noLimitCheckView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
            noLimitCheckView.setTag(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.grab_tickets_seat_type_selected_btn:
            // When no-limit is on, the adapter's selection is stored even if it is empty. When it
            // is off, only a non-empty selection replaces the session list, and an empty one
            // leaves the previous list. RESULT_OK is returned in both cases.
            if ((Boolean) noLimitCheckView.getTag()) {
                TrainOrderSession.setSeatInfoList(seatAdapter.getSelectedSeats());
            } else if (seatAdapter.getSelectedSeats().size() > 0) {
                TrainOrderSession.setSeatInfoList(seatAdapter.getSelectedSeats());
            }
            setResult(RESULT_OK);
            finish();

            break;
        case R.id.grab_tickets_no_limit_seat_type_check_view:
            // Tapping no-limit acts only when something is selected: it turns no-limit on and
            // clears the selection. A tap with nothing selected does nothing, so no-limit cannot
            // be switched off here directly.
            if (seatAdapter.getSelectedSeats() != null
                    && seatAdapter.getSelectedSeats().size() > 0) {
                noLimitCheckView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
                noLimitCheckView.setTag(true);
                seatAdapter.clearSelection();
            }

            break;
        default:
            break;
        }
    }

    public static interface SeatChangeListener {
        public void onSeatsChanged(List<SeatInfo> seats);
    }

    private SeatChangeListener seatChangeListener = new SeatChangeListener() {

        @Override
        public void onSeatsChanged(List<SeatInfo> seats) {
            // A non-empty selection turns no-limit off. An empty one turns it back on, clears the
            // adapter and stores every available seat in the session.
            if (seats != null && seats.size() > 0) {
                noLimitCheckView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
                noLimitCheckView.setTag(false);
            } else {
                noLimitCheckView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
                noLimitCheckView.setTag(true);
                seatAdapter.clearSelection();
                // 设置默认的座位信息
                TrainOrderSession.setSeatInfoList(TrainOrderSession.getAvailableSeats());
            }
        }
    };

    protected SeatTypePresenter createPresenter6() {
        // Gets the presenter from ControlFactory with this activity as the callback argument.
        return (SeatTypePresenter) ControlFactory.create(this).getControl(96, this);
    }

}
