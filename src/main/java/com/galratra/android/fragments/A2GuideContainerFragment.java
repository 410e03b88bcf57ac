/*
 * Shows one or two guide pages in a ViewPager, together with the A2 device's name, IP and volume.
 * The device info comes from the AppState cache or, when that is empty, from a SocketHelper
 * request that fills the cache. Selecting a page asks the device over SocketHelper for a
 * fullscreen-speaker layout on page 0 and four views otherwise. The second page exists only in
 * multi-view with nobody sharing, and share messages arriving through handleMessage2 add or remove
 * it. Volume keys from a MeetingHomeBaseActivity host move the shown level by 10, and clicks go to
 * the host's FragmentActionListener.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.adapter.ViewPagerAdapter;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} that shows the A2 guide pages.
 */
@SuppressWarnings("unused")
public class A2GuideContainerFragment extends Fragment implements View.OnClickListener,MessageCallback{

    private ViewPager viewPager;
    private List<View> pageViews;
    private ImageView firstPageImage,secondPageImage;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Device id from the "param1" argument; replies for any other id are ignored.
     */
    private long a2Id;
    @BindView(R.id.a2guide_dot_layout)
    LinearLayout dotLayout;
    @BindView(R.id.a2guide_backto_phone)
    TextView a2guideBackToPhone;
    @BindView(R.id.a2guide_ip)
    TextView a2guideIp;
    @BindView(R.id.a2guide_name)
    TextView a2guideName;
    /**
     * Registered with the host in onAttach and removed in onDetach.
     */
    private MeetingHomeBaseActivity.KeyEventListener keyListener;
    /**
     * Shown volume, kept within 0 to 100 by the key handler and seeded from the A2 info.
     */
    private int volumeLevel;
    @BindView(R.id.meetingdefault_a2volume_seekbar)
    SeekBar a2VolumeSeekBar;
    @BindView(R.id.meetingdefault_a2volume_dec)
    ImageView a2VolumeDec;
    @BindView(R.id.meetingdefault_a2volume_inc)
    ImageView a2VolumeInc;
    @BindView(R.id.a2guide_ip_pre)
    TextView a2IpIndicate;
    @BindView(R.id.meetingdefault_bottom_volume)
    RelativeLayout a2VolumnLayout;
    /**
     * onCreateView and updateShareItem call isMultiView on this, so those paths need a host that
     * implements FragmentActionListener.
     */
    private FragmentActionListener listener;
    @BindView(R.id.a2guide_image_layout)
    ViewGroup imageLayout;

    private boolean layoutEnabled = true;

    public A2GuideContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the click and multi-view listener only if it implements the interface.
        if (context instanceof FragmentActionListener) {
            listener = (FragmentActionListener) context;
        }

        keyListener = new MeetingHomeBaseActivity.KeyEventListener() {

            @Override
            public boolean onKeyDown2(int keyCode, KeyEvent event) {
                // Key down resets both arrows to their plain images; only the two volume keys are
                // reported as handled.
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
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    // Example: at 95, up gives min(100, 105) = 100; at 5, down gives max(0, -5) =
                    // 0. The seek bar and the pressed arrow's active image follow.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        // The step is based on volumeLevel, which each press updates.
                        volumeLevel = Math.max(0, Math.min(100, volumeLevel - 10));
                        a2VolumeSeekBar.setProgress(volumeLevel);
                        a2VolumeDec.setImageResource(R.drawable.a2volume_dec_active);
                    } else {
                        volumeLevel = Math.max(0, Math.min(100, volumeLevel + 10));
                        a2VolumeSeekBar.setProgress(volumeLevel);
                        a2VolumeInc.setImageResource(R.drawable.a2volume_inc_active);
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onKeyLongPress2(int keyCode, KeyEvent event) {
                // A long press of a volume key is only logged and never reported as handled.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    LogUtil.logDebug("A2GuideContainerFragment ", "长按音量键 ");
                }
                return false;
            }
        };

        // Only a MeetingHomeBaseActivity host delivers key events to this fragment.
        if (context instanceof MeetingHomeBaseActivity) {
            ((MeetingHomeBaseActivity)context).setKeyListener(keyListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments a2Id stays 0.
            a2Id = getArguments().getLong("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.logDebug("A2GuideContainerFragment ", "A2GuideContainerFragment onCreateView");
        // Inflate the layout for this fragment
        final int guideLayout = R.layout.fragment_a2_guide;
        ViewGroup rootView = (ViewGroup) inflater.inflate(guideLayout, container, false);
        // Must run before any bound field is used below.
        ButterKnife.bind(this, rootView);
        // Both go to onClick: the back button calls onBackToPhoneClicked and the rest of the
        // layout calls onPageClicked.
        rootView.findViewById(R.id.a2guide_fragment_layout).setOnClickListener(this);
        rootView.findViewById(R.id.a2guide_backto_phone).setOnClickListener(this);

        // With no cached info, the texts and seek bar stay as laid out until the reply arrives.
        if (AppState.getA2Info() == null) {
            SocketHelper.getInstance().getA2Info(a2Id, new SocketHelper.Callback2<A2User.GetA2InfoRsp>() {
                @Override
                public void onResult(int i, A2User.GetA2InfoRsp getA2InfoRsp) {
                    LogUtil.logDebug("A2GuideContainerFragment ", "toGetA2Info = " + i);
                    // isAdded drops a reply that arrives after the fragment has left its activity,
                    // and the id check drops replies for another device.
                    if (getA2InfoRsp != null && A2GuideContainerFragment.this.isAdded()) {
                        LogUtil.logDebug("A2GuideContainerFragment ", "onCreateView getA2InfoRsp = " + getA2InfoRsp.getName());
                        if (a2Id == getA2InfoRsp.getA2Id()) {
                            // Cached so that later views of this fragment skip the request.
                            AppState.setA2Info(getA2InfoRsp);
                            a2guideName.setText(getA2InfoRsp.getName());
                            a2guideIp.setText(getA2InfoRsp.getIp());

                            volumeLevel = getA2InfoRsp.getVolume();
                            a2VolumeSeekBar.setProgress(volumeLevel);
                        }
                    }
                }
            });
        } else {
            LogUtil.logDebug("A2GuideContainerFragment ", "onCreateView getMeetingA2Info = " + AppState.getA2Info().getName());
            a2guideName.setText(AppState.getA2Info().getName());
            a2guideIp.setText(AppState.getA2Info().getIp());
            volumeLevel = AppState.getA2Info().getVolume();
            a2VolumeSeekBar.setProgress(volumeLevel);
        }

        pageViews = new ArrayList<>();

        // Both images are built, and the second is kept in a field so updateShareItem can add or
        // remove that same instance later.
        firstPageImage = new ImageView(getContext());
        firstPageImage.setImageResource(R.drawable.a2_guide);
        pageViews.add(firstPageImage);

        secondPageImage = new ImageView(getContext());
        secondPageImage.setImageResource(R.drawable.a2_guide2);
        secondPageImage.setOnClickListener(this);
        // The second page is added only when nobody is sharing (share user id 0 or less) and the
        // host is in multi-view.
        if (RoomUserInfo.getShareUserId() <= 0 && listener.isMultiView()) {
            pageViews.add(secondPageImage);
        }
        firstPageImage.setOnClickListener(this);

        // 创建ViewPager适配器
        pagerAdapter = new ViewPagerAdapter(pageViews);
        // 绑定适配器
        viewPager = new ViewPager(getContext());
        // The pager is created in code and placed in imageLayout before its adapter is set.
        imageLayout.addView(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // 绑定页面改变监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 requests LT_FULLSCREEN_SPEAKER and any other page requests LT_4_VIEWS;
                // the returned status is only logged.
                if (position == 0) {
                    SocketHelper.getInstance().setLayout(A2Base.LayoutType.LT_FULLSCREEN_SPEAKER, new SocketHelper.Callback2<Boolean>() {
                        @Override
                        public void onResult(int i, Boolean aBoolean) {
                            LogUtil.logDebug("A2GuideContainerFragment ", "toSetLayout " + " LT_FULLSCREEN_SPEAKER status = " + i);
                        }
                    });
                } else {
                    SocketHelper.getInstance().setLayout(A2Base.LayoutType.LT_4_VIEWS, new SocketHelper.Callback2<Boolean>() {
                        @Override
                        public void onResult(int i, Boolean aBoolean) {
                            LogUtil.logDebug("A2GuideContainerFragment ", "toSetLayout " + " LT_4_VIEWS status = " + i);
                        }
                    });
                }
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the dots for the initial page, which is 0 for a new pager.
        updateDots(viewPager.getCurrentItem());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The texts are set again from resources on every resume.
        a2IpIndicate.setText(R.string.EZ00324);
        a2guideBackToPhone.setText(R.string.EZ01180);
    }

    @Override
    public void onDetach() {
        // Undoes the key listener registration made in onAttach.
        if (getActivity() instanceof MeetingHomeBaseActivity) {
            ((MeetingHomeBaseActivity) getActivity()).removeKeyListener(keyListener);
        }
        super.onDetach();
        keyListener = null;
    }

    @SuppressWarnings("ResourceType")
    public void updateDots(int pagePos) {
        // Dots show only for two or more pages; INVISIBLE keeps their space in the layout.
        if (pagerAdapter.getCount() < 2) {
            dotLayout.setVisibility(View.INVISIBLE);
        } else {
            dotLayout.setVisibility(View.VISIBLE);
        }

        // Marks the child whose index equals pagePos as selected; the dot count comes from the
        // layout, not from the adapter.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            if (i == pagePos) {
                dotLayout.getChildAt(i).setSelected(true);
            } else {
                dotLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public boolean handleMessage2(Message msg) {
        // Needs the view, since updateShareItem uses the pager built in onCreateView.
        if (getView() != null) {
            // share state related messages
            switch (msg.what) {
                // These five codes re-check whether the second page should be shown; other codes
                // do nothing, and no message is ever reported as handled.
                case 202:
                case 205:
                case 206:
                case 207:
                case 254:
                    updateShareItem();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Covers three cases. In multi-view with one page and nobody sharing, the second page is
     * added. In multi-view with two pages and someone sharing, it is removed. Outside multi-view,
     * any second page is removed. After each change the adapter is notified and the dots are
     * redrawn for the current item.
     */
    private void updateShareItem() {
        if (listener.isMultiView()) {
            if (pagerAdapter.getCount() == 1) {
                if (RoomUserInfo.getShareUserId() <= 0) {
                    pageViews.add(secondPageImage);
                    pagerAdapter.notifyDataSetChanged();
                    updateDots(viewPager.getCurrentItem());
                }
            } else {
                // contains stops a removal when the list no longer holds the image.
                if (RoomUserInfo.getShareUserId() > 0 && pageViews.contains(secondPageImage)) {
                    pageViews.remove(secondPageImage);
                    pagerAdapter.notifyDataSetChanged();
                    updateDots(viewPager.getCurrentItem());
                }
            }
        } else if (pagerAdapter.getCount() == 2 && pageViews.contains(secondPageImage)) {
            pageViews.remove(secondPageImage);
            pagerAdapter.notifyDataSetChanged();
            updateDots(viewPager.getCurrentItem());
        }
    }

    public void showFirstPage() {
        // Moving here from another page fires onPageSelected, which requests the fullscreen
        // speaker layout.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when there is no listener; the back button goes to
        // onBackToPhoneClicked, and the layout and both images go to onPageClicked.
        if (listener != null) {
            if (v.getId() == R.id.a2guide_backto_phone) {
                listener.onBackToPhoneClicked();
            } else {
                listener.onPageClicked();
            }
        }
    }
}
