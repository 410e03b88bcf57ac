/*
 * Shows the user's webinars in a pull-to-refresh list and falls back to a no-result panel whose
 * buttons depend on account and device checks. A floating button opens an animated popup menu.
 * WebinarManager.getWebinarList answers through one reused callback, which stores the list in
 * webinars and calls updateListState; that method toggles the panels and passes the data to
 * WebinarAdapter. Reloads come from the swipe gesture, onResume, a successful login and incoming
 * text messages. onResume and onPause add and remove the listener registrations as a pair. The
 * popup is built once, then shown and hidden with a window-dimming ValueAnimator plus per-child
 * view animations.
 */
package com.galratra.android.fragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galratra.android.R;
import com.galratra.android.activities.WebinarDetailActivity;
import com.galratra.android.activities.WebinarJoinActivity;
import com.galratra.android.bean.Webinar;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.http.bean.UserLoginRsp;
import com.galratra.android.manager.BossNotifyManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalWebinarFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UserAccountManager.UserStateListener,
        IMSocketHelper.TextListener
{
    /**
     * Returned by getFragmentName and used as the log tag.
     */
    private static final String TAG = "PersonalWebinarFragment";
    /**
     * Set in onCreateView; unbinding it in onDestroyView nulls every bound view field below.
     */
    private Unbinder unbinder;

    @BindView(R.id.layout_refreshSrl)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rv_webinar_list)
    RecyclerView mListView;
    @BindView(R.id.layout_webinar_list)
    ViewGroup mListViewLayout;
    @BindView(R.id.layout_webinar_no_result)
    ViewGroup mNoResultLayout;

    @BindView(R.id.tv_webinar_more)
    TextView mLearnMoreTv;

    @BindView(R.id.btn_webinar_shedule)
    Button mScheduleBtn;

    @BindView(R.id.btn_float)
    ImageButton mFloatBtn;

    /**
     * Created on the first loadWebinars call and reused for every later request.
     */
    private ResultCallback<List<Webinar>> webinarCallback;

    /**
     * Latest list delivered by the callback; it may be null, which updateListState treats the same
     * as empty.
     */
    private List<Webinar> webinars;
    private WebinarAdapter adapter;

    /**
     * Both stay null until the first showFloatMenu call builds them through initFloatMenu;
     * hideFloatMenu relies on that null to do nothing.
     */
    private PopupWindow popupWindow;
    private ViewGroup popupView;

    /**
     * Shared by show and hide: each call replaces it with a new animator, and the popup's dismiss
     * listener cancels whichever instance is current.
     */
    private ValueAnimator animator;

    public static PersonalWebinarFragment newInstance()
    {
        return new PersonalWebinarFragment();
    }

    public static String getFragmentName()
    {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_personal_webinar, container, false);
        // Binding must happen before the lines below, which dereference the bound RecyclerView and
        // SwipeRefreshLayout.
        unbinder = ButterKnife.bind(this, rootView);

        // Starts with an empty list; updateListState later pushes data in through setWebinars.
        adapter = new WebinarAdapter(null);
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Unbinding before super clears the bound fields and detaches the click listeners.
        if (unbinder != null)
        {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so login and message callbacks only reach the
        // fragment while it is resumed; each resume also reloads the list.
        BossNotifyManager.getInstance().addListener(this);
        UserAccountManager.getInstance().addListener(this);
        onRefresh();
    }

    @Override
    public void onPause()
    {
        BossNotifyManager.getInstance().removeListener(this);
        UserAccountManager.getInstance().removeListener(this);
        super.onPause();
    }

    @OnClick({R.id.tv_webinar_more, R.id.btn_float, R.id.btn_webinar_shedule})
    public void OnClick(View view)
    {
        // One handler serves the three views the generated binder attaches to it; any other id
        // falls through and does nothing.
        switch (view.getId())
        {
            case R.id.btn_float:
                showFloatMenu();
                break;
            case R.id.tv_webinar_more:
                WebinarManager.getInstance().openWebinarBuyServicePage(getActivity());
                break;
            case R.id.btn_webinar_shedule:
                WebinarManager.getInstance().openScheduleUrl(getActivity());
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // Also called directly from onResume, onLoginSuccess and onText, so every reload path goes
        // through loadWebinars.
        loadWebinars();
    }

    private void showFloatMenu()
    {
        // The popup and its content view are built once and reused for every later show.
        if (popupWindow == null)
        {
            initFloatMenu();
        }
        final WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // Dims the activity window from full alpha to 0.3 over 150 ms after a 50 ms delay; the
        // update listener writes each frame's value back into the window attributes.
        animator = ValueAnimator.ofFloat(1.0F, 0.3F);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator)
            {
                layoutParams.alpha = ((Float)paramAnonymousValueAnimator.getAnimatedValue()).floatValue();
                getActivity().getWindow().setAttributes(layoutParams);
            }
        });
        animator.setStartDelay(50);
        // Shown before the child animations are attached, anchored at the bottom of the window
        // that holds the floating button.
        popupWindow.showAtLocation(mFloatBtn, Gravity.BOTTOM, 0, 0);
        LogUtil.logDebug(TAG, "android.os.Build.VERSION.SDK_INT !=" + android.os.Build.VERSION_CODES.N);
        // Every child but the last slides up into place by (count - 1 - i) measured heights. With
        // 3 children 100 px tall, child 0 starts 200 px low and child 1 starts 100 px low, so the
        // menu unfolds upward. Heights come from the measure call in initFloatMenu.
        int j = popupView.getChildCount();
        for (int i = 0; i < j - 1; i++)
        {
            View localView = popupView.getChildAt(i);
            TranslateAnimation localTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, (j - 1 - i) * localView.getMeasuredHeight(), 0.0F);
            localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            localTranslateAnimation.setDuration(150L);
            localView.setAnimation(localTranslateAnimation);
        }
        // bringToFront moves the close button to the end of the child list, so the
        // getChildAt(count - 1) lookup below finds it.
        popupView.findViewById(R.id.btn_float_close).bringToFront();
        View localView = popupView.getChildAt(popupView.getChildCount() - 1);
        // Rotates from 45 degrees back to 0 over 150 ms; hideFloatMenu runs the reverse turn.
        RotateAnimation localRotateAnimation = new RotateAnimation(45.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        localRotateAnimation.setDuration(150L);
        localView.setAnimation(localRotateAnimation);
        if (this.animator != null)
        {
            this.animator.start();
        }
        getActivity().getWindow().addFlags(2);
        // Hidden while the menu is up; the dismiss listener and hideFloatMenu make it visible
        // again.
        this.mFloatBtn.setVisibility(View.GONE);
    }

    private void initFloatMenu()
    {
        // Inflated without a parent, so layout params are set explicitly below.
        this.popupView = ((ViewGroup)View.inflate(getContext(), R.layout.popmenu_webinar_float, null));
        Button localButton1 = (Button)this.popupView.findViewById(R.id.btn_float_schedule);
        Button localButton2 = (Button)this.popupView.findViewById(R.id.btn_float_join);
        View localView = this.popupView.findViewById(R.id.btn_float_close);
        // Created as focusable; however the popup is closed, the OnDismissListener set below runs.
        this.popupWindow = new PopupWindow(this.popupView, -1, -1, true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setSoftInputMode(16);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.popupView.setLayoutParams(localLayoutParams);
        // Measuring before the popup is ever shown gives the measured sizes that the padding below
        // and the slide distances in show and hide depend on.
        this.popupView.measure(View.MeasureSpec.makeMeasureSpec(32767, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(32767, Integer.MIN_VALUE));
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            // Restores the floating button, full window alpha and the window flag added in
            // showFloatMenu, and cancels any running dim animation, whichever path closed the
            // popup.
            public void onDismiss()
            {
                PersonalWebinarFragment.this.mFloatBtn.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
                localLayoutParams.alpha = 1.0F;
                getActivity().getWindow().setAttributes(localLayoutParams);
                getActivity().getWindow().clearFlags(2);
                if (animator != null)
                {
                    animator.cancel();
                }
            }
        });
        // Pad the menu so its close button sits over the floating button
        int[] arrayOfInt = new int[2];
        // Read only on the first show, since initFloatMenu runs once; later moves of the floating
        // button do not update this padding.
        this.mFloatBtn.getLocationInWindow(arrayOfInt);
        // Right padding is the gap from the button's right edge to the screen edge, plus half the
        // width difference to centre the close button on it, minus 1 dp. Example: screen 1080,
        // button x 900, width 150, close width 100, 1 dp = 3 px gives 1080 - 900 - 150 + (25 - 3)
        // = 52.
        int i = getResources().getDisplayMetrics().widthPixels - arrayOfInt[0] - this.mFloatBtn.getMeasuredWidth() + ((this.mFloatBtn.getMeasuredWidth() - localView.getMeasuredWidth()) / 2 - AppUtils.dipToPx(getContext(), 1.0F));
        // Bottom padding follows the same pattern vertically, but adds 2 dp instead of subtracting
        // 1.
        int j = getResources().getDisplayMetrics().heightPixels - arrayOfInt[1] - this.mFloatBtn.getMeasuredHeight() + ((this.mFloatBtn.getMeasuredHeight() - localView.getMeasuredHeight()) / 2 + AppUtils.dipToPx(getContext(), 2.0F));
        this.popupView.setPadding(0, 0, i, j);
        localButton1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                // Dismissing first runs the dismiss listener, restoring alpha and the floating
                // button before the schedule page opens.
                popupWindow.dismiss();
                WebinarManager.getInstance().openScheduleUrl(getActivity());
            }
        });
        localButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                // Same order as the schedule button: the popup is dismissed before the join screen
                // starts.
                popupWindow.dismiss();
                AppUtils.startActivityWithTransition(getActivity(), WebinarJoinActivity.class);
            }
        });
        // Tapping the content outside the buttons closes the menu with the reverse animation
        // rather than dismissing it at once.
        this.popupView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                hideFloatMenu();
            }
        });
        // Same device check that updateListState uses to hide its schedule button.
        if (DeviceUtils.isScheduleDisabled())
        {
            localButton1.setVisibility(View.GONE);
        }
        localView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                hideFloatMenu();
            }
        });
    }

    private void hideFloatMenu()
    {
        // Does nothing until showFloatMenu has built the popup.
        if (this.popupWindow != null)
        {
            this.mFloatBtn.setVisibility(View.VISIBLE);
            final WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            // Reverses the dim from 0.3 back to 1 in 100 ms; the frame that reaches exactly 1.0
            // dismisses the popup if it is still showing.
            this.animator = ValueAnimator.ofFloat(0.3F, 1.0F);
            this.animator.setDuration(100);
            this.animator.setInterpolator(new LinearInterpolator());
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator)
                {
                    localLayoutParams.alpha = ((Float)paramAnonymousValueAnimator.getAnimatedValue()).floatValue();
                    getActivity().getWindow().setAttributes(localLayoutParams);
                    if ((localLayoutParams.alpha == 1.0F) && (popupWindow.isShowing()))
                    {
                        popupWindow.dismiss();
                    }
                }
            });
            this.animator.setStartDelay(50);
            if (this.animator != null)
            {
                this.animator.start();
            }
            int j = this.popupView.getChildCount();
            // Shared by every child animation. Whichever close path finishes first dismisses the
            // popup, and the isShowing checks turn the later ones into no-ops.
            Animation.AnimationListener local5 = new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation paramAnonymousAnimation)
                {
                    if (popupWindow.isShowing())
                    {
                        popupWindow.dismiss();
                    }
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation)
                {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation)
                {
                }
            };
            // Mirrors showFloatMenu: each child slides down by (count - 1 - i) heights, so child 0
            // travels farthest and the items collapse toward the close button.
            for (int i = 0; i < j - 1; i++)
            {
                View localView1 = this.popupView.getChildAt(i);
                TranslateAnimation localTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (j - 1 - i) * localView1.getMeasuredHeight());
                localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                localTranslateAnimation.setDuration(100L);
                localView1.setAnimation(localTranslateAnimation);
                localTranslateAnimation.setAnimationListener(local5);
                localView1.startAnimation(localTranslateAnimation);
            }
            // The last child, placed there by bringToFront in showFloatMenu, turns back to 45
            // degrees.
            View localView2 = this.popupView.getChildAt(this.popupView.getChildCount() - 1);
            RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 45.0F, 1, 0.5F, 1, 0.5F);
            localRotateAnimation.setDuration(100L);
            localView2.setAnimation(localRotateAnimation);
            localRotateAnimation.setAnimationListener(local5);
            localView2.startAnimation(localRotateAnimation);
        }
    }

    public void loadWebinars()
    {
        if (webinarCallback == null)
        {
            // Results are applied only while isActive() returns true. ret -1 and 0 both replace
            // webinars and redraw; any other ret leaves the list and the refresh spinner as they
            // were.
            webinarCallback = new ResultCallback<List<Webinar>>()
            {
                @Override
                public void onResult(int ret, List<Webinar> result)
                {
                    if (isActive())
                    {
                        switch (ret)
                        {
                            case -1:
                            case 0:
                                webinars = result;
                                updateListState();
                                break;
                        }
                    }
                }
            };
        }
        WebinarManager.getInstance().getWebinarList(webinarCallback);
    }

    private void updateListState()
    {
        // Stops the refresh spinner whichever panel ends up shown.
        if (mSwipeRefreshLayout != null)
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // A null list and an empty list both show the no-result panel.
        if (webinars == null || webinars.isEmpty())
        {
            mNoResultLayout.setVisibility(View.VISIBLE);
            mListViewLayout.setVisibility(View.GONE);

            // Webinar-enabled accounts get the schedule button and others the learn-more link. The
            // device check after it runs last and overrides both, so where scheduling is disabled
            // neither shows.
            if (UserAccountManager.getInstance().isWebinarEnabled())
            {
                mLearnMoreTv.setVisibility(View.GONE);
                mScheduleBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                mLearnMoreTv.setVisibility(View.VISIBLE);
                mScheduleBtn.setVisibility(View.GONE);
            }
            if (DeviceUtils.isScheduleDisabled())
            {
                mLearnMoreTv.setVisibility(View.GONE);
                mScheduleBtn.setVisibility(View.GONE);
            }
        }
        else
        {
            mNoResultLayout.setVisibility(View.GONE);
            mListViewLayout.setVisibility(View.VISIBLE);

            if (adapter != null)
            {
                adapter.setWebinars(webinars);
            }
        }
    }

    /**
     * Status 1 and any status outside 0 to 3 give the same text, because the default is the
     * status-1 string; status 7, for example, returns EZ01037.
     */
    private String getStatusText(int status)
    {
        String result = getString(R.string.EZ01037);
        switch (status)
        {
            case 0:
                result = getString(R.string.EZ01036);
                break;
            case 1:
                result = getString(R.string.EZ01037);
                break;
            case 2:
                result = getString(R.string.EZ00125);
                break;
            case 3:
                result = getString(R.string.EZ00997);
                break;
        }
        return result;
    }

    @Override
    public void onLoginSuccess(UserLoginRsp loginRsp)
    {
        // A successful login reloads the list.
        onRefresh();
    }

    @Override
    public void onLogout()
    {
    }

    @Override
    public void onText(ImUser.IMMsgData data, String nClientId)
    {
        // Every incoming text message triggers a full reload.
        onRefresh();
    }

    /**
     * Holds its own copy of the list, so changes to the fragment's webinars field reach the screen
     * only through setWebinars.
     */
    public class WebinarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<Webinar> webinars;

        /**
         * null becomes an empty list, so the field is set on every path out of the constructor.
         */
        public WebinarAdapter(List<Webinar> webinars)
        {
            if (webinars == null)
            {
                this.webinars = new ArrayList<>();
            }
            else
            {
                this.webinars = new ArrayList<>(webinars);
            }

        }

        /**
         * Replaces the copy and redraws every row; a null argument clears the list.
         */
        public void setWebinars(List<Webinar> webinars)
        {
            if (webinars == null)
            {
                this.webinars = new ArrayList<>();
            }
            else
            {
                this.webinars = new ArrayList<>(webinars);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_webinarlist, parent, false);

            // Plain holder with no cached views, so onBindViewHolder looks up each child by id on
            // every bind.
            return new RecyclerView.ViewHolder(itemView)
            {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Webinar webinar = webinars.get(position);
            // A null entry still occupies a position and counts toward getItemCount.
            if (webinar == null)
            {
                return;
            }

            TextView titleTv  = (TextView) holder.itemView.findViewById(R.id.tv_webinar_title);
            TextView statusTv = (TextView) holder.itemView.findViewById(R.id.tv_webinar_status);
            TextView timeTv   = (TextView) holder.itemView.findViewById(R.id.tv_webinar_time);
            TextView typeTv = (TextView) holder.itemView.findViewById(R.id.tv_webinar_type);
            TextView liveParticipantsTv   = (TextView) holder.itemView.findViewById(R.id.tv_webinar_live_participants);
            TextView totalParticipantsTv   = (TextView) holder.itemView.findViewById(R.id.tv_webinar_total_participants);
            View footerV = holder.itemView.findViewById(R.id.v_footer);

            // Only the last row shows its footer; the else branch resets it on recycled rows.
            if (position == getItemCount() - 1)
            {
                footerV.setVisibility(View.VISIBLE);
            }
            else
            {
                footerV.setVisibility(View.GONE);
            }

            titleTv.setText(webinar.getTopic());
            int roomStatus = webinar.getWebinar_room_status();
            statusTv.setText(getStatusText(roomStatus));
            // Status 1 hides both counts. Status 0 and 2 show live and total counts, with red and
            // blue badges. Every other status shows only the total count with a grey badge.
            switch (roomStatus)
            {
                case 1:
                {
                    liveParticipantsTv.setVisibility(View.GONE);
                    totalParticipantsTv.setVisibility(View.GONE);

                    statusTv.setBackgroundResource(R.drawable.shape_corner2_darkgrey);
                    break;
                }
                case 0:
                {
                    liveParticipantsTv.setVisibility(View.VISIBLE);
                    totalParticipantsTv.setVisibility(View.VISIBLE);

                    liveParticipantsTv.setText(getString(R.string.EZ01034) + ": " + webinar.getWatching_now());
                    totalParticipantsTv.setText(getString(R.string.EZ01035) + ": " + webinar.getTotal_views());

                    statusTv.setBackgroundResource(R.drawable.shape_corner2_red);
                    break;
                }

                case 2:
                {
                    liveParticipantsTv.setVisibility(View.VISIBLE);
                    totalParticipantsTv.setVisibility(View.VISIBLE);

                    liveParticipantsTv.setText(getString(R.string.EZ01034) + ": " + webinar.getWatching_now());
                    totalParticipantsTv.setText(getString(R.string.EZ01035) + ": " + webinar.getTotal_views());

                    statusTv.setBackgroundResource(R.drawable.shape_corner2_blue);
                    break;
                }

                default:
                {
                    liveParticipantsTv.setVisibility(View.GONE);
                    totalParticipantsTv.setVisibility(View.VISIBLE);
                    totalParticipantsTv.setText(getString(R.string.EZ01035) + ": " + webinar.getTotal_views());
                    statusTv.setBackgroundResource(R.drawable.shape_corner2_grey);
                    break;
                }
            }
            timeTv.setText(DateFormatManager.getInstance().getMediumDateShortTime().format(webinar.getStart_time()));
            // The type label picks the live or non-live string from isLiveWebinar.
            typeTv.setText(getResources().getText(R.string.EZ00332) + ": " + ((webinar.isLiveWebinar() ? getResources().getText(R.string.EZ01260) : getResources().getText(R.string.EZ01261))));

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getContext(), WebinarDetailActivity.class);
                    // Webinar must implement Parcelable for this cast to succeed, or the click
                    // throws ClassCastException.
                    intent.putExtra("webinar_info", (Parcelable) webinar);
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Returns 0 when the list is null.
            return webinars != null ? webinars.size() : 0;
        }
    }
}
