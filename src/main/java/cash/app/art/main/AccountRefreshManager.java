/*
 * Polls the account every three minutes while started. A Handler runnable launches a profile
 * fetch, and that fetch's onFinish posts the runnable again after REFRESH_RATE_MS, so the fetches
 * form one chain. Each fetch toggles the activity's refreshing indicator. On success it shows the
 * balance and sets the message icon; on an invalid_token failure it opens login and finishes the
 * activity. start or refresh begins the chain, and stop halts it.
 */
package cash.app.art.main;

import android.content.Intent;
import android.os.Handler;

import cash.app.art.frontend.Agent;
import cash.app.art.frontend.PostTask;
import cash.app.art.login.LoginActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AccountRefreshManager {

    private MainActivity mMainActivity;
    private Agent mAgent;
    private RefreshAccountTask mRefreshAccountTask;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so every run and
     * postDelayed lands on that thread.
     */
    private Handler mAccountRefreshHandler = new Handler();
    private Runnable mAccountRefreshRunnable;

    /**
     * 3 * 60 * 1000 = 180000 ms, which is three minutes from the end of one fetch to the start of
     * the next.
     */
    private static final long REFRESH_RATE_MS = 3 * 60 * 1000;

    AccountRefreshManager(MainActivity mainActivity) {
        mMainActivity = mainActivity;
        mAgent = mainActivity.getAgent();
        mAccountRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // The old task is cancelled before it is replaced, so an earlier fetch is not left
                // running beside the new one.
                if (mRefreshAccountTask != null)
                    mRefreshAccountTask.cancel(true);
                mRefreshAccountTask = new RefreshAccountTask(AccountRefreshManager.this);
                mRefreshAccountTask.execute();
            }
        };
    }

    /**
     * Has no logic of its own; it runs the first fetch at once through refresh.
     */
    void start() {
        refresh();
    }

    void refresh() {
        // A pending scheduled run is replaced, so one polling chain goes on.
        mAccountRefreshHandler.removeCallbacks(mAccountRefreshRunnable);
        mAccountRefreshHandler.post(mAccountRefreshRunnable);
    }

    /**
     * Removes pending runs and cancels a fetch in progress, whose onFinish then schedules no next
     * one.
     */
    void stop() {
        mAccountRefreshHandler.removeCallbacks(mAccountRefreshRunnable);
        if (mRefreshAccountTask != null)
            mRefreshAccountTask.cancel(true);
    }

    private static class RefreshAccountTask extends PostTask<Void, AccountRefreshManager> {

        /**
         * Filled by processResponse, then read by onSuccess (balance, messages flag) or onFailure
         * (comment).
         */
        private int mBalance;
        private String mComment;
        private boolean messagesAvailable;


        RefreshAccountTask(AccountRefreshManager accountRefreshManager) {
            super("scripts/profile.php", accountRefreshManager.mAgent, accountRefreshManager);
        }

        @Override
        protected void onStart(AccountRefreshManager accountRefreshManager) {
            accountRefreshManager.mMainActivity.setBalanceRefreshing(true);
        }

        @Override
        protected void onFinish(AccountRefreshManager accountRefreshManager) {
            accountRefreshManager.mMainActivity.setBalanceRefreshing(false);
            accountRefreshManager.mAccountRefreshHandler.postDelayed(accountRefreshManager.mAccountRefreshRunnable, REFRESH_RATE_MS);
        }

        @Override
        protected void onSuccess(AccountRefreshManager accountRefreshManager) {
            accountRefreshManager.mMainActivity.setBalance(mBalance);
            accountRefreshManager.mMainActivity.setMessageIconVisibility(messagesAvailable);
        }

        @Override
        protected void onFailure(AccountRefreshManager accountRefreshManager) {
            // Only invalid_token redirects to login; any other comment, or a null one, leaves the
            // activity as it is.
            if (mComment != null)
                if (mComment.equals("invalid_token")) {
                    accountRefreshManager.mMainActivity.startActivity(new Intent(accountRefreshManager.mMainActivity, LoginActivity.class));
                    accountRefreshManager.mMainActivity.finish();
                }
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "account_fetch");
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            // getBoolean and getInt throw JSONException when a key is missing or has the wrong
            // type. The success flag decides which fields get filled.
            boolean success = response.getBoolean("success");
            if(success){
                mBalance = response.getInt("balance");
                messagesAvailable = response.getBoolean("has_msgs");
            } else {
                mComment = response.getString("comment");
            }
            return success;
        }
    }
}
