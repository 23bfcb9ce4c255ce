/*
 * Inner list adapter showing a single symbol's payout rows. Each row gives a slot count, formatted
 * through the occurence_fmt string, and a multiplier. GameInfoTileAdapter creates one per tile
 * during binding.
 */
package md.ts14ic.slotsgame.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import md.ts14ic.slotsgame.R;

class GameInfoRowAdapter extends RecyclerView.Adapter<GameInfoRowAdapter.ViewHolder> {

    private Context mContext;
    private List<GameInfoRowItem> mItems = new ArrayList<>();

    /**
     * The given list's elements are copied into a new list, so later adding to or removing from
     * the caller's list does not change the rows shown here.
     */
    GameInfoRowAdapter(Context context, List<GameInfoRowItem> items) {
        mContext = context;
        mItems.addAll(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.item_rules_info_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GameInfoRowItem rule = mItems.get(position);
        // slotCount fills the occurence_fmt format string. The multiplier is printed with
        // String.valueOf(float), so 2f appears as "2.0" and 1.5f as "1.5".
        String occurence = mContext.getString(R.string.occurence_fmt, rule.slotCount);
        holder.occurenceText.setText(occurence);
        holder.multiplierText.setText(String.valueOf(rule.multiplier));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView occurenceText;
        TextView multiplierText;

        ViewHolder(View itemView) {
            super(itemView);
            occurenceText = ((TextView) itemView.findViewById(R.id.text_occurence_count));
            multiplierText = ((TextView) itemView.findViewById(R.id.text_multiplier));
        }
    }
}
