/*
 * Keeps an in-memory list of reward history entries and shows each one as a row in a RecyclerView.
 * addItem appends one entry at a time and notifies only the new last position, while clearItems
 * empties the list and forces a full rebind. onCreateViewHolder inflates a row and lets ViewHolder
 * bind its views, and onBindViewHolder copies the entry's title, status text, date and points into
 * them.
 */
package cash.app.art.rewards.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.common.Views;

import java.util.ArrayList;

class RewardsHistoryAdapter extends RecyclerView.Adapter<RewardsHistoryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<RewardsHistoryItem> mItems = new ArrayList<>();

    RewardsHistoryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    void addItem(RewardsHistoryItem item) {
        mItems.add(item);
        // After the add, size minus one is the new entry's index: adding a third entry notifies
        // position 2.
        notifyItemInserted(mItems.size() - 1);
    }

    void clearItems() {
        mItems.clear();
        // Every position is gone at once, so a full data-set change is reported instead of
        // per-item removals.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself.
        final View v = mInflater.inflate(R.layout.item_reward_history, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        Views.setElevation(holder.mContainer);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RewardsHistoryItem item = mItems.get(position);
        holder.mTitleText.setText(item.title);
        // statusResId is a string resource id, so this uses the resource overload of setText.
        holder.mStatusText.setText(item.statusResId);
        holder.mDateText.setText(item.date);
        // Points are turned into a String first, because passing the int directly would be read as
        // a resource id.
        holder.mPointsText.setText(String.valueOf(item.points));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container) View mContainer;
        @BindView(R.id.text_points) TextView mPointsText;
        @BindView(R.id.text_title) TextView mTitleText;
        @BindView(R.id.text_status) TextView mStatusText;
        @BindView(R.id.text_date) TextView mDateText;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from the row view.
            ButterKnife.bind(this, itemView);
        }
    }
}
