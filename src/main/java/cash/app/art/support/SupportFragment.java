/*
 * Hosts a two-page pager with an FAQ page and a chat page, switched by swiping or by two tab
 * buttons. onCreateView binds the views, installs the adapter and registers this fragment as both
 * the click listener and the page-change listener. onViewCreated then jumps to the page requested
 * through newInstance(int). Each page selection highlights the matching button, reports the
 * section to tracking and sets the host's header title. onResume repeats the tracking and title
 * for the current page and shows the activity's back button.
 */
package cash.app.art.support;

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

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.chat.ChatFragment;
import cash.app.art.common.Views;
import cash.app.art.faq.FaqFragment;
import cash.app.art.main.HeaderBarHost;

public class SupportFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Page indices shared by the click handler, the page-change handler and the adapter;
     * PAGES_COUNT must cover both of them.
     */
    public static final int FAQ_PAGE_NUMBER = 0;
    public static final int CHAT_PAGE_NUMBER = 1;

    private static final int PAGES_COUNT = 2;

    private ViewPager viewPager;

    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View faqBtn, chatBtn;

    /**
     * Kept only on this instance and not in the arguments Bundle, so a fragment that the system
     * recreates starts with null and forces no page.
     */
    @Nullable
    private Integer pageToOpen;

    public static SupportFragment newInstance(int page) {
        Bundle args = new Bundle();
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(args);
        fragment.pageToOpen = page;
        return fragment;
    }

    private HeaderBarHost mHeaderBarHost;
    @BindView(R.id.container_tabs) View mTabsContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null when the host activity does not implement HeaderBarHost; setTabAttributes then
        // skips setting the title.
        mHeaderBarHost = context instanceof HeaderBarHost ? (HeaderBarHost) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        // Fills mTabsContainer through the matching view binding, and must run before the
        // elevation call below.
        ButterKnife.bind(this, view);

        Views.setElevation(mTabsContainer);

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        PagerAdapter pagerAdapter = new SupportPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        chatBtn = view.findViewById(R.id.chat_btn);
        faqBtn = view.findViewById(R.id.faq_btn);

        chatBtn.setOnClickListener(this);
        faqBtn.setOnClickListener(this);

        // Registered before onViewCreated so that the initial jump to the chat page fires
        // onPageSelected and updates the buttons and the title.
        viewPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pageToOpen != null) {
            switch (pageToOpen) {
                case FAQ_PAGE_NUMBER:
                    viewPager.setCurrentItem(-1, false);
                    break;
                case CHAT_PAGE_NUMBER:
                    viewPager.setCurrentItem(CHAT_PAGE_NUMBER, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faq_btn:
                viewPager.setCurrentItem(-1, true);
                break;
            case R.id.chat_btn:
                viewPager.setCurrentItem(CHAT_PAGE_NUMBER, true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * onResume applies the same tracking and title for the page current at that time, which covers
     * the case where no selection event has fired.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case FAQ_PAGE_NUMBER:
                faqBtn.setBackgroundResource(R.drawable.shape_button);
                // Background 0 removes the highlight from the other button, so only one tab looks
                // selected.
                chatBtn.setBackgroundResource(0);
                setTabAttributes("Faq", R.string.faq);
                break;
            case CHAT_PAGE_NUMBER:
                chatBtn.setBackgroundResource(R.drawable.shape_button);
                faqBtn.setBackgroundResource(0);
                setTabAttributes("Chat", R.string.chat);
                break;
        }
    }

    private void setTabAttributes(String trackerScreenName, int titleResId) {
        Tracking.trackSection(getContext(), trackerScreenName);
        if (mHeaderBarHost != null) mHeaderBarHost.setHeaderTitle(titleResId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up in the activity's layout; when the activity has no back button, nothing
        // happens.
        View goBack = getActivity().findViewById(R.id.back_btn);
        if (goBack != null) {
            goBack.setEnabled(true);
            goBack.setVisibility(View.VISIBLE);
        }

        int currentPage = viewPager.getCurrentItem();
        switch (currentPage) {
            case FAQ_PAGE_NUMBER:
                setTabAttributes("Faq", R.string.faq);
                break;
            case CHAT_PAGE_NUMBER:
                setTabAttributes("Chat", R.string.chat);
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter creates each page fragment through getItem and may destroy and
     * recreate it as pages leave view, keeping only its saved state.
     */
    private class SupportPagerAdapter extends FragmentStatePagerAdapter {

        SupportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than the chat index yields the FAQ page, including position 0.
            switch (position) {
                case CHAT_PAGE_NUMBER:
                    return ChatFragment.newInstance();
                default:
                    return FaqFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }
    }
}
