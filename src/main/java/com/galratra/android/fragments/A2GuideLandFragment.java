/*
 * Shows a landscape guide page for one device, with its name, IP and a volume bar, and turns the
 * hardware volume keys into 10-step volume changes on that bar. onAttach keeps the host as action
 * listener and registers a key listener with the meeting activity. onCreate reads the device id
 * from the arguments. onCreateView inflates the view once, fills it from the info cached in
 * A2Manager or requests that info over the socket, and keeps the root for reuse. updateDeviceInfo
 * later refreshes the same views from the cache, and onDetach removes the key listener.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.LogUtil;

public class A2GuideLandFragment extends Fragment implements View.OnClickListener, KeyMessageCallback {
    @BindView(R.id.a2guide_backto_phone)
    TextView a2guideBackToPhone;
    @BindView(R.id.a2guide_ip)
    TextView a2guideIp;
    @BindView(R.id.a2guide_name)
    TextView a2guideName;

    @BindView(R.id.a2guide_dot_layout)
    LinearLayout dotLayout;
    @BindView(R.id.a2guide_image_layout)
    ViewGroup imageLayout;


    private FragmentActionListener listener;
    private MeetingHomeBaseActivity.KeyEventListener keyListener;
    private View rootView;
    private long a2Id;
    private String tag = "A2GuideLandFragment";

    @BindView(R.id.meetingdefault_bottom_volume)
    RelativeLayout a2VolumnLayout;

    @BindView(R.id.meetingdefault_a2volume_seekbar)
    SeekBar a2VolumeSeekBar;

    @BindView(R.id.meetingdefault_a2volume_dec)
    ImageView a2VolumeDec;

    @BindView(R.id.meetingdefault_a2volume_inc)
    ImageView a2VolumeInc;

    /**
     * Volume shown on the seek bar. Device info sets it, and the volume-key handlers step it while
     * clamping to 0..100.
     */
    private int volume;


    /**
     * Always reports a key as not consumed; the volume keys are handled by the key listener built
     * in onAttach.
     */
    @Override
    public boolean isKeyConsumed(int keycode) {
        return false;
    }

    @Override
    public boolean handleMessage2(Message msg) {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements FragmentActionListener; with any other
        // host, onClick does nothing.
        if (context instanceof FragmentActionListener) {
            listener = (FragmentActionListener) context;
        }
        keyListener = new MeetingHomeBaseActivity.KeyEventListener() {
            @Override
            public boolean onKeyDown2(int keyCode, KeyEvent event) {
                // Pressing either volume key puts both icons back to their normal images and
                // counts the key as handled; any other key returns false.
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    a2VolumeDec.setImageResource(R.drawable.a2volume_dec);
                    a2VolumeInc.setImageResource(R.drawable.a2volume_inc);
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onKeyUp2(int keyCode, KeyEvent event) {
                // Release steps the volume. For example, volume 40 with volume down becomes 30,
                // the bar shows 30, and the down icon keeps its active image until the next press
                // resets it.
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        // Steps by 10 and clamps to 0..100, e.g. volume 95 goes to 100 and volume
                        // 5 down goes to 0. The volume field is updated too, so repeated presses
                        // keep stepping.
                        volume = Math.max(0, Math.min(100, volume - 10));
                        a2VolumeSeekBar.setProgress(volume);
                        a2VolumeDec.setImageResource(R.drawable.a2volume_dec_active);
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        volume = Math.max(0, Math.min(100, volume + 10));
                        a2VolumeSeekBar.setProgress(volume);
                        a2VolumeInc.setImageResource(R.drawable.a2volume_inc_active);
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onKeyLongPress2(int keyCode, KeyEvent event) {
                // Long presses of the volume keys are only logged, and false is returned.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    LogUtil.logDebug(tag, "长按音量键 ");
                }
                return false;
            }
        };
        // Only a MeetingHomeBaseActivity host receives the key listener, and onDetach removes that
        // same instance again.
        if (context instanceof MeetingHomeBaseActivity) {
            ((MeetingHomeBaseActivity) context).setKeyListener(keyListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, a2Id stays 0, and the id check in the info callback then compares
            // against 0.
            a2Id = getArguments().getLong("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation, binding, info loading and adding the
        // guide image happen only the first time. Later calls return the same view.
        if (rootView == null) {
            // Inflate the layout for this fragment
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_a2_guide, container, false);
            ButterKnife.bind(this, view);

            view.findViewById(R.id.a2guide_fragment_layout).setOnClickListener(this);
            view.findViewById(R.id.a2guide_backto_phone).setOnClickListener(this);
            // When no device info is cached, it is requested for a2Id. The callback fills the
            // views only while the fragment is added and the response's id equals a2Id, and only
            // then caches the response for later calls.
            if(com.galratra.android.A2Manager.getA2Info() == null) {
                SocketHelper.getInstance().getA2Info(this.a2Id, new SocketHelper.Callback2<A2User.GetA2InfoRsp>() {
                    @Override
                    public void onResult(int result, A2User.GetA2InfoRsp getA2InfoRsp) {
                        LogUtil.logDebug(tag, "toGetA2Info = " + result);
                        if (getA2InfoRsp != null && isAdded()) {
                            LogUtil.logDebug(tag, "onCreateView getA2InfoRsp = " + getA2InfoRsp.getName());
                            if (a2Id == getA2InfoRsp.getA2Id()) {
                                com.galratra.android.A2Manager.setA2Info(getA2InfoRsp);
                                a2guideName.setText(getA2InfoRsp.getName());
                                a2guideIp.setText(getA2InfoRsp.getIp());
                                volume = getA2InfoRsp.getVolume();
                                a2VolumeSeekBar.setProgress(volume);
                            }
                        }
                    }
                });
            } else {
                // Cached info fills the views at once, so the seek bar shows the cached volume
                // before the method returns.
                LogUtil.logDebug(tag, "onCreateView getMeetingA2Info = " + com.galratra.android.A2Manager.getA2Info().getName());
                a2guideName.setText(com.galratra.android.A2Manager.getA2Info().getName());
                a2guideIp.setText(com.galratra.android.A2Manager.getA2Info().getIp());
                volume = com.galratra.android.A2Manager.getA2Info().getVolume();
                a2VolumeSeekBar.setProgress(volume);
            }
            rootView = view;

            // The dot row is hidden, and a single guide image is added to the image container.
            dotLayout.setVisibility(View.GONE);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.a2_guide2);
            imageLayout.addView(imageView);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        // The listener is removed before the field is cleared, because removal needs the same
        // instance that was registered.
        if (getActivity() instanceof MeetingHomeBaseActivity) {
            ((MeetingHomeBaseActivity) getActivity()).removeKeyListener(keyListener);
        }
        super.onDetach();
        // Clears the activity references and unregisters the key listener from the activity.
        listener = null;
        keyListener = null;
    }

    public void updateDeviceInfo() {
        // Reads the cache without a null check, so A2Manager must already hold device info. a2Id
        // is updated even when the views are not bound; the views change only while all three are
        // non-null.
        LogUtil.logInfo(tag, "updateDeviceInfos: " + com.galratra.android.A2Manager.getA2Info().getName());
        a2Id = com.galratra.android.A2Manager.getA2Info().getA2Id();
        if (a2guideName != null && a2guideIp != null && a2VolumeSeekBar != null) {
            a2guideName.setText(com.galratra.android.A2Manager.getA2Info().getName());
            a2guideIp.setText(com.galratra.android.A2Manager.getA2Info().getIp());
            volume = com.galratra.android.A2Manager.getA2Info().getVolume();
            a2VolumeSeekBar.setProgress(volume);
        }
    }

    @Override
    public void onClick(View view) {
        // A click on the back-to-phone text goes to onBackToPhoneClicked; any other view with this
        // listener, here the whole page layout, counts as a page click.
        if (listener != null) {
            if (view.getId() == R.id.a2guide_backto_phone) {
                listener.onBackToPhoneClicked();
            } else {
                listener.onPageClicked();
            }
        }
    }
}
