/*
 * Shows the game's rules in a two-page pager: page 0 lists payout multipliers per symbol, and page
 * 1 lists the winning lines. onCreate first reads a SlotsGame.Info from the starting intent, then
 * builds the pager. The pager's fragments pull that Info back through getGameInfo, because the
 * activity implements GameInfoProvider. Two tab buttons and swipes both change the page. Each path
 * repaints the tab backgrounds so the selected tab looks highlighted, and a close button finishes
 * the activity.
 */
package md.ts14ic.slotsgame.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.game.SlotsGame;

public class GameInfoActivity extends AppCompatActivity implements GameInfoProvider {

    /**
     * Intent extra key under which the caller must put the SlotsGame.Info this screen displays.
     */
    public static final String BUNDLE_EXTRA = "rules";

    /**
     * Page count and positions. The two page constants must match both the switch in
     * InfoPager.getItem and the one in onPageSelected, and stay below PAGER_SIZE.
     */
    private static final int PAGER_SIZE = 2;
    private static final int PAGER_PAGE_MULTIPLIERS = 0;
    private static final int PAGER_PAGE_LINES = 1;

    private ViewClickListener mViewClickListener = new ViewClickListener();
    private ViewPager mViewPager;
    private SlotsGame.Info mGameInfo;
    private View mMultipliersButton;
    private View mLinesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a transparent window background, anything the layout itself does not paint shows
        // what lies behind the activity.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_game_info);
        // Info is fetched before the pager gets its adapter, so the fragments the pager creates
        // can read it from getGameInfo when they build their views.
        fetchGameInfo();
        preparePager();
        findViewById(R.id.button_close).setOnClickListener(mViewClickListener);
        mMultipliersButton = findViewById(R.id.button_multipliers);
        mMultipliersButton.setOnClickListener(mViewClickListener);
        mLinesButton = findViewById(R.id.button_lines);
        mLinesButton.setOnClickListener(mViewClickListener);
    }

    private void fetchGameInfo() {
        Intent startingIntent = getIntent();
        // If the extra is absent or not a SlotsGame.Info, mGameInfo stays null and getGameInfo
        // returns null to the fragments.
        Object gameInfoObject = startingIntent.getExtras().get(BUNDLE_EXTRA);
        if (gameInfoObject instanceof SlotsGame.Info) {
            mGameInfo = ((SlotsGame.Info) gameInfoObject);
        }
    }

    private void preparePager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        FragmentManager fm = getSupportFragmentManager();
        mViewPager.setAdapter(new InfoPager(fm));
        mViewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public SlotsGame.Info getGameInfo() {
        return mGameInfo;
    }

    /**
     * Applies one drawable to each tab button. Callers pass selected/deselected in the order
     * matching the current page.
     */
    private void changeTabBackgrounds(@DrawableRes int multipliersBackground,
                                      @DrawableRes int linesBackground) {
        mMultipliersButton.setBackgroundResource(multipliersBackground);
        mLinesButton.setBackgroundResource(linesBackground);
    }

    /**
     * FragmentStatePagerAdapter creates fragments on demand and can destroy off-screen ones,
     * saving their state. Each page therefore rebuilds its list from the activity's Info whenever
     * its view is recreated.
     */
    private class InfoPager extends FragmentStatePagerAdapter {

        public InfoPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case PAGER_PAGE_LINES:
                    fragment = GameInfoLinesFragment.newInstance();
                    break;
                case PAGER_PAGE_MULTIPLIERS:
                    fragment = GameInfoRulesFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGER_SIZE;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case PAGER_PAGE_MULTIPLIERS:
                    changeTabBackgrounds(R.drawable.shape_info_tab_selected,
                            R.drawable.shape_info_tab_deselected);
                    break;
                case PAGER_PAGE_LINES:
                    changeTabBackgrounds(R.drawable.shape_info_tab_deselected,
                            R.drawable.shape_info_tab_selected);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_close) {
                finish();
            } else if (id == R.id.button_multipliers) {
                mViewPager.setCurrentItem(PAGER_PAGE_MULTIPLIERS - 1); // ViewPager clamps this to the first page
                changeTabBackgrounds(R.drawable.shape_info_tab_selected,
                        R.drawable.shape_info_tab_deselected);
            } else if (id == R.id.button_lines) {
                mViewPager.setCurrentItem(PAGER_PAGE_LINES);
                changeTabBackgrounds(R.drawable.shape_info_tab_deselected,
                        R.drawable.shape_info_tab_selected);
            }
        }
    }
}
