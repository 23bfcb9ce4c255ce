/*
 * Hosts two swipeable pages, the rewards list and the rewards history, in a ViewPager with a
 * two-button tab bar. The tab buttons select a page. The page-change listener then moves the
 * highlighted background to the matching button and records a tracking section, and onResume also
 * records the page currently showing. The pages come from a state-saving adapter built on the
 * child fragment manager.
 */
package cash.app.art.rewards;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.common.Objects;
import cash.app.art.common.Views;
import cash.app.art.main.HeaderBarHost;
import cash.app.art.rewards.history.RewardsHistoryFragment;
import cash.app.art.rewards.list.RewardsListFragment;

public class RewardsPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.pager_view)
    ViewPager mViewPager;
    @BindView(R.id.btn_list)
    View mListBtn;
    @BindView(R.id.btn_history)
    View mHistoryBtn;
    @BindView(R.id.container_tabs)
    View mTabsContainer;
    private HeaderBarHost mHeaderBar;

    /**
     * Page indices shared by the adapter, the tab buttons and the tracking code; PAGES_COUNT must
     * match the number of cases in getItem.
     */
    private static final int PAGES_COUNT = 2;
    private static final int PAGE_REWARDS_LIST = 0;
    private static final int PAGE_REWARDS_HISTORY = 1;

    public static RewardsPagerFragment newInstance() {
        Bundle args = new Bundle();
        RewardsPagerFragment fragment = new RewardsPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // mHeaderBar may be null, so onCreateView checks it before setting the title.
        mHeaderBar = Objects.castOrNull(context, HeaderBarHost.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);
        ButterKnife.bind(this, view);

        Views.setElevation(mTabsContainer);

        // The pages are added to the child fragment manager, so they go with this fragment.
        PagerAdapter pagerAdapter = new RewardsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        // The fragment itself receives page changes so it can restyle the tabs.
        mViewPager.addOnPageChangeListener(this);

        if (mHeaderBar != null) {
            mHeaderBar.setHeaderTitle(R.string.rewards);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        View backBtn = getActivity().findViewById(R.id.back_btn);
        if(backBtn != null) {
            backBtn.setEnabled(true);
            backBtn.setVisibility(View.VISIBLE);
        }

        // onPageSelected records only changes of page, so the page already showing when the screen
        // resumes is recorded here.
        final int pageSelected = mViewPager.getCurrentItem();
        switch (pageSelected) {
            case PAGE_REWARDS_LIST:
                trackTabSelection("RewardsList");
                break;
            case PAGE_REWARDS_HISTORY:
                trackTabSelection("RewardsHistory");
                break;
        }
    }

    @OnClick(R.id.btn_list)
    void onListButtonClick() {
        // Passing true animates the scroll; the resulting page change reaches onPageSelected.
        mViewPager.setCurrentItem(PAGE_REWARDS_LIST, true);
    }

    @OnClick(R.id.btn_history)
    void onHistoryButtonClick() {
        mViewPager.setCurrentItem(PAGE_REWARDS_HISTORY, true);
    }

    private class RewardsPagerAdapter extends FragmentStatePagerAdapter {

        RewardsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null, and getCount keeps the pager from asking
            // for them.
            Fragment fragment = null;
            switch (position) {
                case PAGE_REWARDS_LIST:
                    // Each call creates a new page instance, because the state adapter may ask
                    // again after it has removed a page.
                    fragment = RewardsListFragment.newInstance();
                    break;
                case PAGE_REWARDS_HISTORY:
                    fragment = RewardsHistoryFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }
    }

    /**
     * Scroll progress and scroll state are unused; only onPageSelected acts.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case PAGE_REWARDS_LIST:
                // The selected tab gets the button shape as its background, and the other tab's
                // background is cleared with resource 0.
                mListBtn.setBackgroundResource(R.drawable.shape_button);
                mHistoryBtn.setBackgroundResource(0);
                trackTabSelection("RewardsList");
                break;
            case PAGE_REWARDS_HISTORY:
                mHistoryBtn.setBackgroundResource(R.drawable.shape_button);
                mListBtn.setBackgroundResource(0);
                trackTabSelection("RewardsHistory");
                break;
        }
    }

    /**
     * Sends the section name to Tracking with this fragment's context.
     */
    private void trackTabSelection(String sectionName) {
        Tracking.trackSection(getContext(), sectionName);
    }
}
