/*
 * Shows two pages of contact lists in a ViewPager under two tab headers. The headers' colour and
 * underline follow the selected page, and tapping a header switches pages. A floating button opens
 * a full-screen popup menu for adding a contact or a group. The popup is built on first use and
 * padded so its close button lands over the floating button. It slides and rotates in and out
 * while a ValueAnimator fades the activity window's alpha. popupWindow, popMenuView and
 * alphaAnimator are shared by the show path, the hide path and the dismiss listener.
 */
package com.galratra.android.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.activities.ContactsAddActivity;
import com.galratra.android.activities.SelectFriendsActicity;
import com.galratra.android.adapter.FragmentListPagerAdapter;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;

public class PersonalContactFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private FragmentListPagerAdapter mPagerAdapter;
    private ArrayList<Fragment> mFragments;
    private ViewGroup popMenuView;
    private ValueAnimator alphaAnimator;
    private PopupWindow popupWindow;

    @BindView(R.id.vp_contact)
    ViewPager mViewPager;
    @BindView(R.id.tv_coming)
    TextView mAllTv;
    @BindView(R.id.tv_history)
    TextView mGalratraTv;
    @BindView(R.id.v_coming_line)
    View mAllLine;
    @BindView(R.id.v_history_line)
    View mGalratraLine;
    @BindView(R.id.layout_coming)
    View mAllLayout;
    @BindView(R.id.layout_history)
    View mGalratraLayout;
    @BindView(R.id.id_contacts_nonet)
    LinearLayout mNoNetLl;
    @BindView(R.id.btn_float)
    ImageButton mFloatBtn;

    private PersonalBaseContactFragment allContactFragment;

    private PersonalBaseContactFragment ezContactFragment;

    public static PersonalContactFragment newInstance(Object param1, Object param2) {
        PersonalContactFragment fragment = new PersonalContactFragment();

        return fragment;
    }

    public PersonalContactFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes; the child fragments and pager adapter are
        // built in initFragments each time the view is created, so they use the current manager.
        setRetainInstance(true);

    }

    /**
     * The order of the list fixes the page indexes: 0 is the all-contacts page and 1 is the other
     * page. onClick and updateTabs both rely on this mapping. The adapter is rebuilt on each view
     * creation.
     */
    private void initFragments() {
        allContactFragment = new PersonalAllContactFragment();
        ezContactFragment = new PersonalEzContactFragment();
        mFragments = new ArrayList<>();
        mFragments.add(allContactFragment);
        mFragments.add(ezContactFragment);
        mPagerAdapter = new FragmentListPagerAdapter(getFragmentManager(), mFragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_personal_contact, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bound fields are assigned by ButterKnife.bind in onCreateView, so this code cannot
        // run before that.
        mAllTv.setText(R.string.EZ00374);
        mGalratraTv.setText(R.string.EZ00375);
        mNoNetLl.setVisibility(View.GONE);

        initFragments();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // On a pager that is already at 0, setCurrentItem(0) does not report a page change. The
        // tabs are therefore styled directly on the next line.
        mViewPager.setCurrentItem(0);
        updateTabs(0);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
    }

    public void onUserVisibleChanged(boolean visible){

    }
    @Override
    public void onDestroyView() {
        // Dropping the popup makes the next showPopMenu rebuild it, so its listeners and padding
        // use the mFloatBtn bound to the new view.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroyView();
    }

    public void refreshData(){

    }

    @OnClick({R.id.layout_coming, R.id.layout_history, R.id.btn_float})
    public void onClick(View view) {
        // Switching pages here only moves the pager. The tab styling changes later, through
        // onPageSelected.
        switch (view.getId()) {
            case R.id.layout_coming:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.layout_history:
                mViewPager.setCurrentItem(1);
                break;

            case R.id.btn_float:
                showPopMenu();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public static String getLogTag(){
        return "PersonalContactsFragment ";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This keeps the headers in step with swipes as well as with header taps.
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * For position 0, the first header is blue with its underline visible and the second is grey
     * with its underline gone. Any other position gives the reverse, so both pages are covered.
     */
    private void updateTabs(int position) {
        boolean isFirst = position == 0;
        mAllTv.setTextColor(getResources().getColor(isFirst ? R.color.bluetxt : R.color.greytxt));
        mGalratraTv.setTextColor(getResources().getColor(!isFirst ? R.color.bluetxt : R.color.greytxt));
        mAllLine.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        mGalratraLine.setVisibility(!isFirst ? View.VISIBLE : View.GONE);
    }

    private void initPopMenu() {
        View btnClose;
        View btnNewContact;
        View btnNewGroup;

        // Inflated with no parent. The popup below takes it as its full content and is created
        // focusable, the last constructor argument.
        popMenuView = (ViewGroup) View.inflate(getContext(), R.layout.popmenu_contact, null);
        btnClose = popMenuView.findViewById(R.id.btn_close);
        btnNewContact = popMenuView.findViewById(R.id.btn_add_contact);
        btnNewGroup = popMenuView.findViewById(R.id.btn_add_group);

        popupWindow = new PopupWindow(popMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popMenuView.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Measuring here fills in getMeasuredWidth/Height for the close button used in the padding
        // maths. It also fills them for the child heights that the slide animations use.
        popMenuView.measure(View.MeasureSpec.makeMeasureSpec(32767,
                View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(32767,
                        View.MeasureSpec.AT_MOST));
        // This runs however the popup is dismissed, whether through hidePopMenu or otherwise. It
        // restores the floating button, full window alpha and the undimmed window, and stops any
        // fade still running.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFloatBtn.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams l = getActivity().getWindow().getAttributes();
                l.alpha = 1;
                getActivity().getWindow().setAttributes(l);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                if (alphaAnimator != null) {
                    alphaAnimator.cancel();
                }
            }
        });

        // Pad the menu so its close button sits over the floating button
        int[] loc = new int[2];
        mFloatBtn.getLocationInWindow(loc);
        // Example: screen width 1080, button x 900, button width 150, close width 100, 1 dp = 3
        // px. The gap right of the button is 1080 − 900 − 150 = 30. Half the width difference adds
        // 25, and 1 dp subtracts 3, giving 52.
        int marginRight =
                getResources().getDisplayMetrics().widthPixels - loc[0] - mFloatBtn.getMeasuredWidth() +
                        (mFloatBtn.getMeasuredWidth() - btnClose.getMeasuredWidth()) / 2 -
                        AppUtils.dipToPx(getContext(), 1);
        // The same arithmetic applies vertically, using the screen height and the button's y. Here
        // 2 dp is added instead of 1 dp being subtracted.
        int marginBottom =
                getResources().getDisplayMetrics().heightPixels - loc[1] -
                        mFloatBtn.getMeasuredHeight() +
                        (mFloatBtn.getMeasuredHeight() - btnClose.getMeasuredHeight()) / 2 +
                        AppUtils.dipToPx(getContext(), 2);
        popMenuView.setPadding(0, 0, marginRight, marginBottom);

        // A tap on the menu's backdrop, the root view itself, closes the menu just as the close
        // button does.
        popMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopMenu();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopMenu();
            }
        });

        btnNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new screen is started before the menu's hide animation begins.
                AppUtils.startActivityWithTransition(getActivity(), ContactsAddActivity.class);
                hidePopMenu();
            }
        });

        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startActivityWithTransition(getActivity(), SelectFriendsActicity.class);
                hidePopMenu();
            }
        });
    }

    private void showPopMenu() {
        if (popupWindow == null) {
            initPopMenu();
        }

        // The same attributes object is changed on each animation frame and written back, so that
        // only alpha changes. The fade from 1.0 to 0.3 runs for 150 ms after a 50 ms delay.
        final WindowManager.LayoutParams l = getActivity().getWindow().getAttributes();
        alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
        alphaAnimator.setDuration(150);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                l.alpha = (float) animation.getAnimatedValue();
                getActivity().getWindow().setAttributes(l);
            }
        });
        alphaAnimator.setStartDelay(50);

        // The popup is shown through the floating button's window and placed at the bottom with no
        // offset.
        popupWindow.showAtLocation(mFloatBtn, Gravity.BOTTOM, 0, 0);
        LogUtil.logDebug("PersonalContactsFragment ","android.os.Build.VERSION.SDK_INT !=24");
        int childCount = popMenuView.getChildCount();
        // All children except the last slide up into place. Each starts (childCount − 1 − i) of
        // its own heights lower. With three children, child 0 starts two heights down, child 1 one
        // height down, and the last child does not slide.
        for (int i = 0; i < childCount - 1; i++) {
            View child = popMenuView.getChildAt(i);
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(0, 0, (childCount - 1 - i) *
                            child.getMeasuredHeight(), 0);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimation.setDuration(150);
            // setAnimation, rather than startAnimation, lets each slide begin when the newly shown
            // popup first draws that child.
            child.setAnimation(translateAnimation);
        }
        // bringToFront moves btn_close to the end of the child list. The next line's last child is
        // therefore the close button, which turns from 45° to 0° about its centre.
        popMenuView.findViewById(R.id.btn_close).bringToFront();
        View float_btn = popMenuView.getChildAt(popMenuView.getChildCount() - 1);
        RotateAnimation rotate = new RotateAnimation(45, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(150);
        float_btn.setAnimation(rotate);

        if (alphaAnimator != null) {
            alphaAnimator.start();
        }

        // The window stays dimmed and the floating button stays hidden while the menu shows. The
        // dismiss listener undoes both.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mFloatBtn.setVisibility(View.GONE);
    }

    /**
     * This does nothing if the popup was never built or was dropped in onDestroyView.
     */
    private void hidePopMenu() {
        if (popupWindow != null) {
            mFloatBtn.setVisibility(View.VISIBLE);
            final WindowManager.LayoutParams l = getActivity().getWindow().getAttributes();
            // This reverses the fade, from 0.3 to 1.0 over 100 ms after a 50 ms delay. The frame
            // that reaches exactly 1.0 dismisses the popup if it is still showing.
            alphaAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
            alphaAnimator.setDuration(100);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    l.alpha = (float) animation.getAnimatedValue();
                    getActivity().getWindow().setAttributes(l);
                    if (l.alpha == 1.0f && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            alphaAnimator.setStartDelay(50);

            if (alphaAnimator != null) {
                alphaAnimator.start();
            }

            int childCount = popMenuView.getChildCount();
            // One listener is shared by every slide and by the rotation. The first of them to end
            // dismisses the popup, and the isShowing checks stop any later one from dismissing it
            // again. The slides have no start delay, so they usually end before the fade. In that
            // case onDismiss sets alpha to 1 and cancels the fade.
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            // This mirrors showPopMenu: each child except the last slides down by (childCount − 1
            // − i) of its own heights. startAnimation is used here because the popup is already on
            // screen.
            for (int i = 0; i < childCount - 1; i++) {
                View child = popMenuView.getChildAt(i);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                        0, (childCount - 1 - i) * child.getMeasuredHeight());
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(100);
                child.setAnimation(translateAnimation);
                translateAnimation.setAnimationListener(listener);
                child.startAnimation(translateAnimation);
            }
            View float_btn = popMenuView.getChildAt(popMenuView.getChildCount() - 1);
            // The close button turns back from 0° to 45° about its centre while the other children
            // slide away.
            RotateAnimation rotate = new RotateAnimation(0, 45,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(100);
            float_btn.setAnimation(rotate);
            rotate.setAnimationListener(listener);
            float_btn.startAnimation(rotate);
        }
    }

}
