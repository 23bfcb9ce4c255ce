/*
 * Shows reward groups in an expandable list with pull-to-refresh, and lets the user claim a reward
 * with points. The list reloads on every resume and every swipe: LoadRewardsTask clears the
 * adapter, parses the JSON array on the network task and passes the groups to RewardAdapter.
 * Claiming takes two server calls. claimReward first fetches the balance through
 * CheckedClaimDialogTask and opens RewardDialog only if the balance covers the price. getGift then
 * posts the claim with a RewardInfo from its caller and updates the header balance. The tasks are
 * static nested classes that reach the fragment through a WeakReference or through PostTask
 * callbacks, and onPause cancels those that were started.
 */
package cash.app.art.rewards.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.common.Objects;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.frontend.NetGetTask;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.HeaderBarHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Shows rewards which user can get using his points
 */

public class RewardsListFragment extends Fragment {

    /**
     * Either host may be null when the context does not implement its interface, so the uses of
     * mHeaderBarHost check it first.
     */
    private HeaderBarHost mHeaderBarHost;
    /**
     * Gives the agent passed to every PostTask constructor here; null when the context does not
     * implement AgentProvider.
     */
    private AgentProvider mAgentProvider;

    @BindView(R.id.expandable_list_view)
    ExpandableListView mExpandListView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Built in onCreateView, then replaced by a fresh dialog on each showRewardDialog call.
     */
    private RewardDialog mRewardDialog;
    private RewardAdapter mRewardAdapter;

    /**
     * Each of these three fields holds only the most recently started task, because every new call
     * overwrites it, so onPause can cancel only that latest one.
     */
    private LoadRewardsTask mRewardsTask;
    private GetGiftTask mGetGiftTask;
    private CheckedClaimDialogTask mCheckedClaimDialogTask;

    public static RewardsListFragment newInstance() {
        Bundle args = new Bundle();
        RewardsListFragment fragment = new RewardsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAgentProvider = Objects.castOrNull(context, AgentProvider.class);
        mHeaderBarHost = Objects.castOrNull(context, HeaderBarHost.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View self = inflater.inflate(R.layout.fragment_rewards_list, container, false);
        // Fills mExpandListView and mSwipeRefreshLayout from the inflated view; the lines below
        // and every task callback dereference them, so binding must come first.
        ButterKnife.bind(this, self);

        // The adapter must exist before any load runs, because LoadRewardsTask.onPreExecute calls
        // clearItems on it; onResume, which starts the first load, comes after onCreateView.
        mRewardAdapter = new RewardAdapter(this);
        mExpandListView.setAdapter(mRewardAdapter);
        mRewardDialog = new RewardDialog(this);

        if (mHeaderBarHost != null) {
            mHeaderBarHost.setHeaderTitle(R.string.rewards);
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadRewards();
                    }
                }
        );

        return self;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the whole list each time the fragment returns to the foreground.
        loadRewards();
    }


    @Override
    public void onPause() {
        super.onPause();
        mRewardsTask.cancel(true);
        if (mGetGiftTask != null) {
            mGetGiftTask.cancel(true);
        }
        if (mCheckedClaimDialogTask != null) {
            mCheckedClaimDialogTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadRewards() {
        mRewardsTask = new LoadRewardsTask(this);
        mRewardsTask.execute();
    }

    /**
     * A new dialog per call, so it is always set up with the item just chosen.
     */
    void showRewardDialog(RewardItem item) {
        mRewardDialog = new RewardDialog(this);
        mRewardDialog.setParameters(item);
        mRewardDialog.show();
    }

    /**
     * The balance check runs before any dialog; the dialog appears only from the task's onSuccess.
     */
    void claimReward(RewardItem item) {
        mCheckedClaimDialogTask = new CheckedClaimDialogTask(this, item);
        mCheckedClaimDialogTask.execute();
    }

    void getGift(RewardItem item, RewardInfo info) {
        mGetGiftTask = new GetGiftTask(this, item, info);
        mGetGiftTask.execute();
    }

    private static class LoadRewardsTask extends NetGetTask<Boolean> {

        private ArrayList<RewardGroupItem> newRewards;
        private WeakReference<RewardsListFragment> mWeakFragment;

        LoadRewardsTask(RewardsListFragment fragment) {
            super("data/rewards-c3.json");
            mWeakFragment = new WeakReference<>(fragment);
        }

        /**
         * Returns true only if at least one group was parsed. A bad group is dropped inside
         * addRewardGroup without failing the load, so with three entries and one missing "desc"
         * the result is two groups and true. A JSONException here, such as a non-object element,
         * stops the loop and returns false, but keeps the groups parsed before it.
         */
        @Override
        protected Boolean process(String response) {
            boolean isOk;
            try {
                newRewards = new ArrayList<>();
                JSONArray rewardsArray = new JSONArray(response);
                // The device language code picks the localized block; "en" is the fallback, and if
                // that is missing too getJSONObject throws and ends the whole parse.
                String language = Locale.getDefault().getLanguage();

                for (int i = 0; i < rewardsArray.length(); i++) {
                    JSONObject rewardObject = rewardsArray.getJSONObject(i);
                    JSONObject rewardContent = rewardObject.getJSONObject(
                               rewardObject.has(language) ? language : "en");
                    addRewardGroup(rewardObject, rewardContent);
                }

                isOk = newRewards.size() != 0;
            }
            catch (JSONException e) {
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onPreExecute() {
            // The fragment may be collected by now; then the UI is simply left alone.
            RewardsListFragment fragment = mWeakFragment.get();
            if (fragment != null) {
                // Empties the list while the refresh spinner shows, so stale rewards are not
                // visible during the load.
                fragment.mRewardAdapter.clearItems();
                fragment.mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        /**
         * Any exception from one group, including a missing "items" array, is swallowed and that
         * group is left out.
         */
        private void addRewardGroup(JSONObject rewardObject, JSONObject rewardContent) {
            try {
                String icon = rewardObject.getString("icon");
                String type = rewardContent.getString("type");
                String desc = rewardContent.getString("desc");
                String info = rewardContent.getString("info");
                String field1 = rewardContent.getString("field1");

                // field2 is optional and stays null when the key is absent.
                String field2 = null;
                if (rewardContent.has("field2")) {
                    field2 = rewardContent.getString("field2");
                }

                RewardGroupItem groupItem = new RewardGroupItem(
                        type, desc, info, icon, field1, field2
                );

                // Sub-items are filled before the group is added; a group whose items all fail
                // still appears, only empty.
                addSubItems(groupItem, rewardContent.getJSONArray("items"));
                newRewards.add(groupItem);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each item is parsed in its own try, so one malformed item is skipped and the rest are
         * kept.
         */
        private void addSubItems(RewardGroupItem groupItem, JSONArray itemsArray){
            for (int j = 0; j < itemsArray.length(); j++) {
                try {
                    JSONObject itemObject  = itemsArray.getJSONObject(j);

                    String id = itemObject.getString("id");
                    String icon = itemObject.getString("icon");
                    String title = itemObject.getString("title");
                    String subtitle = itemObject.getString("subtitle");
                    String cost = itemObject.getString("cost");
                    // price is the integer compared with the balance and sent as a number string;
                    // cost is sent as its own string.
                    int price = itemObject.getInt("price");

                    groupItem.subItems.add(new RewardItem(
                            id, groupItem, title, subtitle, cost, price, icon
                    ));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            RewardsListFragment fragment = mWeakFragment.get();
            if (fragment != null) {
                // The toast is shown, but newRewards is still set below, so any groups parsed
                // before a failure stay visible.
                if (!result) {
                    Toast.makeText(
                            fragment.getContext(),
                            R.string.failed_loading_rewards,
                            Toast.LENGTH_SHORT
                    ).show();
                }

                fragment.mRewardAdapter.setGroupItems(newRewards);
                fragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private static class  CheckedClaimDialogTask
            extends PostTask<Void, RewardsListFragment> {

        private RewardItem mRewardItem;
        private int mBalance;

        CheckedClaimDialogTask(RewardsListFragment fragment, RewardItem item) {
            super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
            mRewardItem = item;
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            // Only the action is sent; the reply carries success and, on success, the balance.
            params.put("action", "get_balance");
        }

        @Override
        protected void onStart(RewardsListFragment fragment) {
            fragment.mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Boolean processResponse(JSONObject responseObject)
                throws JSONException {

            boolean success = responseObject.getBoolean("success");
            if (success) {
                // mBalance is read only on success and otherwise stays 0.
                mBalance = responseObject.getInt("balance");
            }

            return success;
        }

        @Override
        protected void onSuccess(RewardsListFragment fragment) {
            if (fragment.mHeaderBarHost != null) {
                fragment.mHeaderBarHost.setBalance(mBalance);
            }

            // The header balance is updated first in both branches. With a balance of 500, a price
            // of 500 opens the dialog and a price of 501 shows the not-enough-points toast.
            if (mBalance >= mRewardItem.price) {
                fragment.showRewardDialog(mRewardItem);
            }
            else {
                Toast.makeText(
                        fragment.getContext(), R.string.not_enough_points,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }

        @Override
        protected void onFailure(RewardsListFragment fragment) {
            Toast.makeText(
                    fragment.getContext(), R.string.failed_request_reward,
                    Toast.LENGTH_SHORT
            ).show();
        }

        /**
         * Turns off the swipe spinner that onStart turned on.
         */
        @Override
        protected void onFinish(RewardsListFragment fragment) {
            fragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private static class GetGiftTask extends PostTask<Void, RewardsListFragment> {

        private RewardItem mRewardItem;
        private RewardInfo mRewardInfo;

        private int mNewBalance;
        /**
         * Set only when the server replies with success false, and null otherwise.
         */
        private String mResponseComment;

        private GetGiftTask(RewardsListFragment fragment, RewardItem item, RewardInfo info) {
            super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
            mRewardItem = item;
            mRewardInfo = info;
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "claim_reward");
            params.put("id", mRewardItem.id);
            params.put("title", mRewardItem.title);
            params.put("cost", mRewardItem.cost);
            // The int price is sent as a decimal string, so 250 becomes "250".
            params.put("price", String.valueOf(mRewardItem.price));
            params.put("field1", mRewardInfo.field1);
            params.put("field1_caption", mRewardInfo.field1_caption);
            params.put("field2", mRewardInfo.field2);
            params.put("field2_caption", mRewardInfo.field2_caption);
        }

        @Override
        protected void onStart(RewardsListFragment fragment) {
            if (fragment.mHeaderBarHost != null) {
                fragment.mHeaderBarHost.setBalanceRefreshing(true);
            }
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean success = response.getBoolean("success");

            if (success) {
                mNewBalance = response.getInt("balance");
            }
            else {
                mResponseComment = response.getString("comment");
            }

            return success;
        }

        @Override
        protected void onSuccess(RewardsListFragment fragment) {
            if (fragment.mHeaderBarHost != null) {
                fragment.mHeaderBarHost.setBalance(mNewBalance);
            }
            Toast.makeText(
                    fragment.getContext(),
                    R.string.request_success,
                    Toast.LENGTH_LONG
            ).show();
        }

        @Override
        protected void onFailure(RewardsListFragment fragment) {
            // With no server comment, the generic failure toast is shown.
            if (mResponseComment == null) {
                Toast.makeText(
                        fragment.getContext(),
                        R.string.request_fail,
                        Toast.LENGTH_SHORT
                ).show();
            }
            else {
                // A comment matching neither case shows no toast at all, since the switch has no
                // default.
                switch (mResponseComment) {
                    case "not_enough_points":
                        Toast.makeText(
                                fragment.getContext(),
                                R.string.not_enough_points,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    case "fy":
                        Toast.makeText(
                                fragment.getContext(),
                                R.string.invalid_reward,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                }
            }
        }

        @Override
        protected void onFinish(RewardsListFragment fragment) {
            if (fragment.mHeaderBarHost != null) {
                fragment.mHeaderBarHost.setBalanceRefreshing(false);
            }
        }
    }
}
