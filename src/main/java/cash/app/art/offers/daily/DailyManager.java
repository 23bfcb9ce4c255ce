/*
 * Asks the server for the daily bonus, then shows the result in the host's balance header and in a
 * toast. getBonus starts a GetDailyBonusTask, which posts action get_daily_bonus to the profile
 * script through the Agent and reads success and the new balance from the JSON reply. The task's
 * callbacks turn the header's refreshing indicator on in onStart and off in onFinish, set the
 * balance on success, and show a toast on success or failure. Every header call is skipped when
 * the activity does not implement HeaderBarHost.
 */
package cash.app.art.offers.daily;

import android.app.Activity;
import android.widget.Toast;

import cash.app.art.R;
import cash.app.art.frontend.Agent;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.HeaderBarHost;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyManager {

    private GetDailyBonusTask mGetDailyBonusTask;
    private Activity          mActivity;
    private Agent             mAgent;

    private HeaderBarHost mHeader;

    public DailyManager(Activity activity, Agent agent) {
        // Null when the activity is not a HeaderBarHost; each task callback checks for null before
        // using it.
        mHeader = activity instanceof HeaderBarHost ? (HeaderBarHost) activity : null;
        mActivity = activity;
        mAgent = agent;
    }

    public void getBonus() {
        // An earlier task that is still referenced is cancelled before it is replaced, so only the
        // newest request is tracked.
        if (mGetDailyBonusTask != null)
            mGetDailyBonusTask.cancel(true);

        mGetDailyBonusTask = new GetDailyBonusTask(this);
        mGetDailyBonusTask.execute();
    }

    private static class GetDailyBonusTask extends PostTask<Void, DailyManager> {

        /**
         * Set only when the reply reports success; onSuccess reads it.
         */
        private int newBalance;

        GetDailyBonusTask(DailyManager daily) {
            super("scripts/profile.php", daily.mAgent, daily);
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "get_daily_bonus");
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            // A reply without success throws JSONException; balance is read only when success is
            // true, so a failed reply needs no balance field.
            final boolean success = response.getBoolean("success");
            if (success)
                newBalance = response.getInt("balance");

            return success;
        }

        @Override
        protected void onStart(DailyManager daily) {
            if (daily.mHeader != null)
                daily.mHeader.setBalanceRefreshing(true);
        }

        @Override
        protected void onSuccess(DailyManager daily) {
            if (daily.mHeader != null)
                daily.mHeader.setBalance(newBalance);
            Toast.makeText(daily.mActivity, R.string.daily_bonus_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFailure(DailyManager daily) {
            // The same message is shown for every failed reply, whatever the server's reason.
            Toast.makeText(daily.mActivity, R.string.one_daily_a_day, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish(DailyManager daily) {
            if (daily.mHeader != null)
                daily.mHeader.setBalanceRefreshing(false);
        }
    }

}
