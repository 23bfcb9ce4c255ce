/*
 * Feeds a RecyclerView with one tile per winning line. Each tile shows a LineGridView drawn from
 * the line's index array and the line's number. Items arrive one at a time through addItem and are
 * shown in insertion order.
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
import md.ts14ic.slotsgame.views.LineGridView;

public class GameInfoLineAdapter extends RecyclerView.Adapter<GameInfoLineAdapter.ViewHolder> {

    /**
     * Used for the inflater and held for the adapter's lifetime.
     */
    private Context mContext;
    private List<GameInfoLineItem> mItems = new ArrayList<>();

    GameInfoLineAdapter(Context context) {
        mContext = context;
    }

    /**
     * Each call refreshes the whole list. Adding n lines therefore triggers n full rebinds if the
     * adapter is already attached.
     */
    void addItem(GameInfoLineItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with the parent for layout params but not attached (false), since RecyclerView
        // attaches item views itself.
        View view = layoutInflater.inflate(R.layout.item_info_line_tile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes mItems directly, so binding relies on getItemCount matching the list
        // size.
        GameInfoLineItem item = mItems.get(position);
        holder.mGridView.setLineIndexes(item.indexes);
        holder.mNumberText.setText(String.valueOf(item.number));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Caches the tile's grid and number views so binding avoids repeated findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private LineGridView mGridView;
        private TextView mNumberText;

        ViewHolder(View itemView) {
            super(itemView);
            mGridView = ((LineGridView) itemView.findViewById(R.id.line_grid_view));
            mNumberText = ((TextView) itemView.findViewById(R.id.text_number));
        }
    }
}
