/*
 * Hosts a set of child pages in a view pager with a row of index dots, and tells pages when they
 * are shown or hidden. onCreateView inflates the layout and lets the subclass fill the page list
 * in initFragments. It then wires the adapter, scroller and dots, and calls onShown on the first
 * page. onPageSelected moves the shown state and redraws the dots. pageListeners holds the pages
 * within the pager's offscreen limit of the current page and is rebuilt after each page change,
 * add or remove. Pages are cast to KeyMessageCallback, so every page must implement it.
 */
package com.galratra.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.adapter.FragmentListPagerAdapter;
import com.galratra.android.custom.FixedViewPagerScroller;
import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.e.Refreshable;
import com.galratra.android.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseContainerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, Refreshable, MessageCallback {
    /**
     * Set only when attached to a MeetingHomeBaseActivity; several methods call it without a null
     * check, so this fragment needs that host.
     */
    protected MeetingHomeBaseActivity meetingActivity;
    protected FragmentListPagerAdapter pagerAdapter;
    protected ArrayList<Fragment> fragments;
    protected ViewPager viewPager;
    protected LinearLayout indexDots;
    protected int currentPage = 0;
    protected List<KeyMessageCallback> pageListeners;


    public long getMobileIcon() {

        return  meetingActivity.getMobileIcon();
    }


    @Override
    public void onAttach(Activity activity) {
        if(activity != null && activity instanceof MeetingHomeBaseActivity) {
            meetingActivity = (MeetingHomeBaseActivity)getActivity();
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_containerdefault, container, false);

        indexDots = (LinearLayout) view.findViewById(R.id.meetingdefault_indexdots);

        viewPager = ((ViewPager) view.findViewById(R.id.meetingdefault_viewPager));
        viewPager.setOnPageChangeListener(this);
        // The list must exist before initFragments fills it and before the adapter is built on it.
        fragments = new ArrayList<Fragment>();
        initFragments();

        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        replaceScroller();
        updateIndexDots(viewPager.getCurrentItem(), pagerAdapter.getCount(), indexDots);
        // The initial capacity covers the current page plus the offscreen limit on each side; for
        // example, a limit of 1 gives 3.
        pageListeners = new ArrayList<KeyMessageCallback>(viewPager.getOffscreenPageLimit() * 2 + 1);
        refreshPageListeners();
        currentPage = viewPager.getCurrentItem();
        ((KeyMessageCallback)pagerAdapter.getFragment(viewPager.getCurrentItem())).onShown();

        meetingActivity.updateSpeakingIndicator();

        return view;
    }

    public ArrayList<Long> getRoomUserIds() {
        return meetingActivity.getRoomUserIds();
    }

    public ArrayList<Long> getSpeakerIds() {
        return meetingActivity.getAllUserIds();
    }


    /**
     * Forwards the key code to the page currently in view and returns whether that page consumed
     * it.
     */
    public boolean dispatchKeyCode(int keyCode) {
        return ((KeyMessageCallback)pagerAdapter.getFragment(viewPager.getCurrentItem())).isKeyConsumed(keyCode);
    }

    /**
     * Marks only the given page as selected among the BaseMeetingFragment pages; passing null
     * clears all of them.
     */
    public void setActiveMeetingFragment(BaseMeetingFragment activeFragment) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseMeetingFragment) {
                ((BaseMeetingFragment) fragment).setSelected(activeFragment == fragment);
            }
        }
    }

    public void exitMeeting() {
        meetingActivity.onPageClicked();
    }

    @Override
    public void onDestroyView() {
        LogUtil.logDebug("BaseContainerFragment ", "BaseContainerFragment  onDestroyView");
        // The page list is emptied with the view, since onCreateView builds a new list and new
        // pages each time.
        fragments.clear();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        LogUtil.logDebug("BaseContainerFragment ", "BaseContainerFragment  onStart");
        super.onStart();
    }

    public void releasePager() {
        LogUtil.logInfo("BaseContainerFragment ", "mPager == null : " + (viewPager == null));
        if(viewPager != null) {
            viewPager.setAdapter(null);
        }
    }


    @Override
    public void refresh() {
        // The exit dialog is shown only while this fragment is visible.
        if (this.isVisible()) {
            meetingActivity.showExitDialog();
        }
    }

    /**
     * Draws count dots with the current one at currentIndex. count-1 plain dots are added, then
     * the current dot is inserted at currentIndex; for example, count 3 and index 1 give plain,
     * current, plain. With fewer than two pages the row stays empty, and an index past the last
     * page throws.
     */
    public void updateIndexDots(int currentIndex, int count, ViewGroup indexDots) {
        indexDots.removeAllViews();
        if (count >= 2) {
            if (currentIndex > count - 1) {
                throw new IllegalArgumentException("currentIndex is out of range");
            }
            for (int i = 0; i < count - 1; i++) {
                ImageView indexDot = new ImageView(getActivity());
                indexDot.setImageResource(R.drawable.dot_other);
                indexDot.setPadding(0, 0, 20, 0);
                indexDot.setAlpha(0.9f);
                indexDots.addView(indexDot);
            }
            ImageView indexDot = new ImageView(getActivity());
            indexDot.setImageResource(R.drawable.dot_current);
            indexDot.setPadding(0, 0, 20, 0);
            indexDot.setAlpha(0.9f);
            indexDots.addView(indexDot, currentIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndexDots(position, pagerAdapter.getCount(), indexDots);
        refreshPageListeners();
        // currentPage still holds the previous page here. It is hidden only if still in range,
        // since removeVideoPage can shrink the adapter. Then the new page is shown and recorded.
        if (currentPage < pagerAdapter.getCount() && currentPage >= 0) {

            KeyMessageCallback obj = (KeyMessageCallback) pagerAdapter.getFragment(currentPage);
            obj.onHidden();

        }
        KeyMessageCallback obj = (KeyMessageCallback) pagerAdapter.getFragment(position);
        obj.onShown();
        currentPage = position;
    }

    public void addPageListener(KeyMessageCallback pageListener) {
        LogUtil.logDebug("BaseContainerFragment ", "addPageListener");
        pageListeners.add(pageListener);
    }

    public void clearPageListeners() {
        LogUtil.logDebug("BaseContainerFragment ", "clearPageListener");
        pageListeners.clear();
    }

    protected void refreshPageListeners() {
        clearPageListeners();

        int clicikItem = viewPager.getCurrentItem();
        int limit = viewPager.getOffscreenPageLimit();
        int fragmentCount = pagerAdapter.getCount() - 1;

        // The window is clamped to the valid page range. With limit 1 and 3 pages, current page 0
        // gives pages 0 to 1, and current page 2 gives pages 1 to 2. Pages the adapter returns as
        // null are skipped.
        int l = clicikItem - limit <= 0 ? 0 : clicikItem - limit;
        int h = clicikItem + limit > fragmentCount ? fragmentCount : clicikItem + limit;
        for (int i = l; i <= h; i++) {
            KeyMessageCallback obj = (KeyMessageCallback) pagerAdapter.getFragment(i);
            if(obj != null) {
                addPageListener(obj);
            }
        }
    }

    /**
     * Adds the multi-video page after the pages there are and shows the new page count.
     */
    protected MutiVideosFragment addVideoPage() {
        MutiVideosFragment page = new MutiVideosFragment();
        // The new page goes last, after every page from initFragments.
        fragments.add(page);
        pagerAdapter.notifyDataSetChanged();
        refreshPageListeners();
        updateIndexDots(viewPager.getCurrentItem(), pagerAdapter.getCount(), indexDots);
        return page;
    }

    /**
     * Removes the second page, the video page, and returns it. The adapter is set again so the
     * pager drops the removed page.
     */
    protected Fragment removeVideoPage() {
        // Index 1 must exist, so at least two pages are needed; otherwise remove throws.
        Fragment page = fragments.remove(1);
        viewPager.setAdapter(pagerAdapter);
        refreshPageListeners();
        updateIndexDots(viewPager.getCurrentItem(), pagerAdapter.getCount(), indexDots);
        return page;
    }

    /**
     * Subclasses add their pages to fragments here; it runs before the adapter exists.
     */
    protected abstract void initFragments();

    @Override
    public abstract boolean handleMessage2(Message msg);

    // Swaps the pager's private scroller field through reflection
    private void replaceScroller() {
        Field scroller;
        // If the field is missing or cannot be set, the exception is ignored and the pager keeps
        // its own scroller.
        try {
            scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedViewPagerScroller scroller1 = new FixedViewPagerScroller(viewPager.getContext());
            scroller.set(viewPager, scroller1);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
