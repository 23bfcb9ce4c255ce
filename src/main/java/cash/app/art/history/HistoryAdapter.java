/*
 * Lists history entries in a RecyclerView. The adapter owns its list: callers add entries one at a
 * time with addItem or empty it with clearItems, and each change tells the view what changed.
 */
package cash.app.art.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cash.app.art.R;

import java.util.ArrayList;

/**
 * One row per history entry (name, time, points), in the order the entries were added.
 */
class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	private ArrayList<HistoryItem> mItems = new ArrayList<>();

	HistoryAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	void addItem(HistoryItem item) {
		mItems.add(item);
		// Only the new last row is announced, so the view inserts one row instead of rebinding all
		// of them; for example, the third entry added is reported at position 2.
		notifyItemInserted(mItems.size() - 1);
	}

	void clearItems() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.item_history, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final HistoryItem item = mItems.get(position);
		holder.mTitleText.setText(item.name);
		holder.mDateText.setText(item.time);
		// sum is turned into text first, because setText given an int reads it as a string
		// resource id.
		holder.mPointsText.setText(String.valueOf(item.sum));
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView mTitleText;
		TextView mDateText;
		TextView mPointsText;

		ViewHolder(View itemView) {
			super(itemView);
			// Views are looked up once per holder, not on every bind.
			mTitleText = (TextView) itemView.findViewById(R.id.text_title);
			mDateText = (TextView) itemView.findViewById(R.id.text_date);
			mPointsText = (TextView) itemView.findViewById(R.id.text_points);
		}
	}
}
