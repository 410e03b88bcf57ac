/*
 * Shows the user's RoomsDetailRsp entries from RoomManager in a sticky-header list, and refreshes
 * them on resume or on swipe. It also offers a popup for adding a room or setting up a network.
 * onCreate fills the adapter from RoomManager's current rooms. onRefresh asks RoomManager to fetch
 * again and, on success, passes the reread list to showDevices, which updates the adapter and
 * toggles the empty-state text. Tapping a row opens DeviceDetailNewActivity with that entry.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.galratra.android.R;
import com.galratra.android.adapter.DeviceListAdapter;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.e.ItemClickListener;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;

public class DeviceListNewActivity extends EZLoginUserBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.devices_recyclerview)
    RecyclerView devicesRecyclerview;
    @BindView(R.id.devices_add)
    ImageButton devicesAdd;
    @BindView(R.id.devices_refresh)
    SwipeRefreshLayout swipeLayout;

    private ViewGroup popupContent;
    private PopupWindow popupWindow;

    private DeviceListAdapter adapter;
    /**
     * Found with findViewById rather than bound; updateEmptyView shows it with a message for a
     * null or empty list.
     */
    TextView emptyView;
    /**
     * Created on the first refresh and reused by every later fetchRooms call.
     */
    private ResultCallback<List<RoomsDetailRsp>> refreshCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for Firebase Performance start tracing under this activity's
        // name; onStart and onResume record their stages the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.DeviceListNewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Must follow setContentView, since the lines below use the bound recycler view and
        // refresh layout.
        ButterKnife.bind(this);

        // Starting contents are whatever RoomManager holds now; onResume starts a fetch right
        // afterwards.
        List<RoomsDetailRsp> mDevices = RoomManager.getInstance().getRooms();
        devicesRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        devicesRecyclerview.setItemAnimator(new DefaultItemAnimator());
        adapter = new DeviceListAdapter(mDevices);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(DeviceListNewActivity.this, DeviceDetailNewActivity.class);
                // The extra is read from the adapter at tap time, so it reflects the list after
                // any refresh.
                intent.putExtra("rooms_info", adapter.getDevice(position));
                startActivity(intent);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
            }
        });
        emptyView = (TextView) findViewById(R.id.devices_noitem);
        // The header decoration reads from the same adapter, so headers follow the list's
        // contents.
        devicesRecyclerview.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        devicesRecyclerview.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        updateEmptyView(mDevices);
    }

    public void back_onclick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When nothing else is left in the activity stack, go back to the splash screen
        if (ActivityStack.getInstance().getActivityCount() == 1) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
        }
    }

    @OnClick(R.id.devices_add)
    public void onClick() {
        // The popup and its listeners are built only on the first tap; later taps show the same
        // window again.
        if (popupContent == null) {
            popupContent = (ViewGroup) View.inflate(this, R.layout.popmenu_device_opt, null);

            View add = popupContent.findViewById(R.id.btn_add_room);
            View net = popupContent.findViewById(R.id.btn_set_network);

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startActivityWithTransition(DeviceListNewActivity.this, DeviceAddActivity.class);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            net.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coarse location and Wi-Fi state are requested first; the network setup
                    // screen opens only from onGranted, and a denial does nothing.
                    String[] permissions = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_WIFI_STATE};
                    PermissionManager.getInstance().requestPermissions(getApplicationContext(), permissions, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            AppUtils.startActivityWithTransition(DeviceListNewActivity.this, DeviceNetSetActivity.class);
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                    // The popup closes right after the request is made, without waiting for the
                    // permission result.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // A background drawable with setOutsideTouchable lets a touch outside the popup
            // dismiss it; the constructor's true makes the popup focusable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupContent.setLayoutParams(params);

        }

        // The menu's top-left goes at the button's left edge and bottom edge; a button at (900,
        // 60) with height 48 shows it at (900, 108).
        int[] pos = new int[2];
        devicesAdd.getLocationOnScreen(pos);

        popupWindow.showAtLocation(devicesAdd, Gravity.NO_GRAVITY, pos[0], pos[1] + devicesAdd.getMeasuredHeight());

    }

    @Override
    public void onRefresh() {
        // The spinner is also shown when onResume calls this, not only on a swipe.
        swipeLayout.setRefreshing(true);
        if (refreshCallback == null) {
            refreshCallback = new ResultCallback<List<RoomsDetailRsp>>() {
                @Override
                public void onResult(int errorCode, List<RoomsDetailRsp> result) {
                    // Results that arrive after the activity is no longer active are dropped, so
                    // no views of a finished screen are touched.
                    if (isActive()) {

                        swipeLayout.setRefreshing(false);
                        if (errorCode == 0) {
                            // On success the list is read again from RoomManager instead of from
                            // the result argument.
                            List<RoomsDetailRsp> mDevices = RoomManager.getInstance().getRooms();
                            showDevices(mDevices);
                        } else {
                            // Any non-zero errorCode keeps the old list and only shows a toast.
                            DeviceUtils.showToast(DeviceListNewActivity.this,getResources().getString(R.string.EZ00078));
                        }
                    }
                }
            };
        }
        RoomManager.getInstance().fetchRooms(false, refreshCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.DeviceListNewActivity");
        super.onResume();
        // Every return to this screen, including the first one after onCreate, starts a fetch.
        onRefresh();
    }

    private void showDevices(List<RoomsDetailRsp> mDevices) {
        adapter.updateDevices(mDevices);
        // Stopping the spinner again is harmless when the callback has already done so.
        swipeLayout.setRefreshing(false);
        updateEmptyView(mDevices);
    }

    private void updateEmptyView(List<RoomsDetailRsp> mDevices) {
        // A null list and an empty list both show the R.string.EZ00288 text; any entry hides it.
        if (mDevices == null || mDevices.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.EZ00288);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.DeviceListNewActivity");
        super.onStart();
    }
}
