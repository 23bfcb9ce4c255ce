/*
 * Runs in the background and opens LockScreenActivity when the screen turns off, but not while a
 * call rings or is in progress. A bound activity registers itself through setLockscreenCallbacks;
 * while that callback is set no second lock screen is started, and a ringing or off-hook phone
 * state closes it through turnOff. mLockscreenAllowed, written only by the receiver, carries the
 * call state from phone broadcasts to later screen-off broadcasts.
 */
package cash.app.art.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public class LockScreenService extends Service {

    private static final String TAG = "acme-screenlock";

    private LocalBinder mBinder = new LocalBinder();
    private PhoneReceiver mPhoneReceiver;
    private LockscreenCallbacks mLockscreen;
    public void setLockscreenCallbacks(LockscreenCallbacks lockscreenCallbacks) {
        mLockscreen = lockscreenCallbacks;
    }
    private boolean mLockscreenAllowed = true;

    public class LocalBinder extends Binder {
        LockScreenService getService() {
            return LockScreenService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPhoneReceiver = new PhoneReceiver(this);
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        receiverFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // ACTION_SCREEN_OFF reaches only receivers registered at runtime, so the receiver lives
        // exactly from onCreate to onDestroy.
        registerReceiver(mPhoneReceiver, receiverFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPhoneReceiver);
    }

    /**
     * Holds the service weakly and ignores broadcasts once it has been collected.
     */
    private static class PhoneReceiver extends BroadcastReceiver {

        private WeakReference<LockScreenService> mWeakService;

        PhoneReceiver(LockScreenService lockService) {
            super();
            mWeakService = new WeakReference<>(lockService);
            // Built once and reused; FLAG_ACTIVITY_NEW_TASK is required to start an activity from
            // a service context.
            mLockScreenIntent = new Intent(lockService, LockScreenActivity.class);
            mLockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        private Intent mLockScreenIntent;

        @Override
        public void onReceive(Context context, Intent intent) {
            LockScreenService service = mWeakService.get();
            if (service != null) {
                String intentAction = intent.getAction();
                switch (intentAction) {
                    case Intent.ACTION_SCREEN_OFF: {
                        if (service.mLockscreenAllowed) {
                            if (service.mLockscreen == null) service.startActivity(mLockScreenIntent);
                        }
                    } break;

                    case TelephonyManager.ACTION_PHONE_STATE_CHANGED: {
                        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        // Any other state, such as idle, re-allows locking; the lock screen is not
                        // reopened when the call ends, only at the next screen off.
                        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)
                                || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            service.mLockscreenAllowed = false;
                            if (service.mLockscreen != null) service.mLockscreen.turnOff();
                        } else {
                            service.mLockscreenAllowed = true;
                        }
                    } break;
                }
            }
        }
    }

    public interface LockscreenCallbacks {
        void turnOff();
    }
}
