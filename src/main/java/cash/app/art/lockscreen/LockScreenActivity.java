/*
 * Shows a three-page pager over the device wallpaper, above the keyguard: the middle page holds
 * LockFragment and is selected first, swiping to page 0 opens the home screen and to page 2 opens
 * SplashActivity, each then finishing this activity. It binds LockScreenService and registers
 * itself as its callback so the service can close it through turnOff. Local broadcasts
 * "hide_roomba" on resume and "show_roomba" when the user leaves tell other parts of the app about
 * the lock screen's presence.
 */
package cash.app.art.lockscreen;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.startup.SplashActivity;

public class LockScreenActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        LockScreenService.LockscreenCallbacks {

    private static final String TAG = "acme-lockscreen";

    /**
     * The lock page sits in the middle so both actions are one swipe away from the starting page.
     */
    private static final int PAGES_NUMBER = 3;
    private static final int UNLOCK_PAGE_NUMBER = 0;
    private static final int LOCK_PAGE_NUMBER = 1;
    private static final int APP_PAGE_NUMBER = 2;

    private LocalBroadcastManager mBroadcastManager;
    private LockScreenService mService;

    /**
     * Setting the callback also tells the service a lock screen is up; the service only starts a
     * new one on screen off while its callback is null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LockScreenService.LocalBinder binder = (LockScreenService.LocalBinder) service;
            mService = binder.getService();
            mService.setLockscreenCallbacks(LockScreenActivity.this);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Runs when the user leaves by home or recents; the broadcast is sent before finish so
     * listeners react as the lock screen closes.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mBroadcastManager.sendBroadcast(new Intent("show_roomba"));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SHOW_WHEN_LOCKED draws the window over the keyguard and DISMISS_KEYGUARD removes a
        // non-secure keyguard behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_lock_screen);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        PagerAdapter pageAdapter = new LockPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(LOCK_PAGE_NUMBER);
        viewPager.addOnPageChangeListener(this);

        setWallpaperAsBackground();
        // Must be set here because onResume, which runs after onCreate, sends through it.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent screenLockServiceIntent = new Intent(this, LockScreenService.class);
        // BIND_AUTO_CREATE creates the service if needed; mService stays null until
        // onServiceConnected runs.
        bindService(screenLockServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            // Clearing the callback lets the service open a fresh lock screen on the next screen
            // off.
            mService.setLockscreenCallbacks(null);
        }
        unbindService(mServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracking.trackSection(this, "Lockscreen");
        mBroadcastManager.sendBroadcast(new Intent("hide_roomba"));
    }

    /**
     * Renders the wallpaper at its intrinsic size, copies its top-left screen-sized region into a
     * new bitmap and uses that as the window background; a 2160x1920 wallpaper on a 1080x1920
     * screen keeps its left half.
     */
    private void setWallpaperAsBackground() {
        WallpaperManager wpm = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wpm.getDrawable();

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;

        Bitmap bitmap = getBitmapFromDrawable(wallpaperDrawable);

        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Rect src = new Rect(0, 0, width, height);
        Rect dest = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, src, dest, new Paint());

        Drawable background = new BitmapDrawable(getResources(), cropped);
        getWindow().setBackgroundDrawable(background);
    }

    /**
     * Draws the drawable into a new ARGB bitmap of exactly its intrinsic width and height.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Called once a swipe settles on a page; both side pages act and finish, so the user never
     * rests on an empty page.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case UNLOCK_PAGE_NUMBER: {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
            } break;
            case LOCK_PAGE_NUMBER: {
                //do nothing
            } break;
            case APP_PAGE_NUMBER: {
                Intent adCashIntent = new Intent(this, SplashActivity.class);
                startActivity(adCashIntent);
                finish();
            } break;
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override public void onPageScrollStateChanged(int state) {}

    /**
     * A FragmentStatePagerAdapter may destroy and recreate off-screen pages, so LockFragment's
     * view can be created and torn down more than once.
     */
    class LockPagerAdapter extends FragmentStatePagerAdapter {

        LockPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGES_NUMBER;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case LOCK_PAGE_NUMBER: {
                    fragment = LockFragment.newInstance();
                } break;

                case UNLOCK_PAGE_NUMBER: {
                    //do nothing
                    fragment = EmptyFragment.newInstance();
                } break;

                case APP_PAGE_NUMBER: {
                    //do nothing
                    fragment = EmptyFragment.newInstance();
                } break;

                // Not reached while getCount returns 3; any other index gets a blank page.
                default: return EmptyFragment.newInstance();
            }
            return fragment;
        }
    }

    /**
     * Called by LockScreenService when a call rings or is answered.
     */
    @Override
    public void turnOff() {
        finish();
    }
}
