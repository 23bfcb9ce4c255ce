/*
 * Outer list adapter for the multipliers page, with one tile per symbol. Each tile shows an icon
 * looked up by the symbol's number, an optional title and description, and a nested RecyclerView
 * holding that symbol's payout rows. Items are added through addItem or addItems, or removed
 * through clearItems, and each of these refreshes the whole list.
 */
package md.ts14ic.slotsgame.info;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import md.ts14ic.slotsgame.R;

class GameInfoTileAdapter extends RecyclerView.Adapter<GameInfoTileAdapter.ViewHolder> {

    private Context mContext;
    private List<GameInfoTileItem> mItems = new ArrayList<>();

    GameInfoTileAdapter(Context context) {
        mContext = context;
    }

    void addItems(List<GameInfoTileItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    void addItem(GameInfoTileItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.item_rules_info_tile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GameInfoTileItem item = GameInfoTileAdapter.this.mItems.get(position);
        // The drawable is found by name at run time, e.g. slotType 7 looks for "ic_slot_7".
        // getIdentifier returns 0 when no such drawable exists.
        int iconResId = mContext.getResources().getIdentifier("ic_slot_" + item.slotType,
                "drawable", mContext.getPackageName());
        // With no matching drawable, the ImageView is left unchanged.
        if (iconResId != 0) {
            holder.ruleIcon.setImageResource(iconResId);
        }
        // A null title or description hides its view with GONE, so it takes no space in the tile.
        // A non-null value is set and made visible again, because a recycled holder may have
        // hidden it for an earlier tile.
        if (item.title != null) {
            holder.titleText.setText(item.title);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        if (item.description != null) {
            holder.descriptionText.setText(item.description);
            holder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionText.setVisibility(View.GONE);
        }

        // Each bind gives the nested list a new vertical layout manager and a new
        // GameInfoRowAdapter built from this tile's rules. The new adapter replaces whatever rows
        // a recycled holder showed before.
        holder.rulesList.setLayoutManager(new LinearLayoutManager(mContext));
        holder.rulesList.setAdapter(new GameInfoRowAdapter(mContext, item.rules));
    }

    @Override
    public int getItemCount() {
        return GameInfoTileAdapter.this.mItems.size();
    }

    /**
     * Caches the tile's icon, nested list and two text views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ruleIcon;
        RecyclerView rulesList;
        TextView titleText;
        TextView descriptionText;

        ViewHolder(View view) {
            super(view);
            ruleIcon = ((ImageView) view.findViewById(R.id.image_rule_icon));
            rulesList = ((RecyclerView) view.findViewById(R.id.list_rules_one_type));
            titleText = ((TextView) view.findViewById(R.id.text_title));
            descriptionText = ((TextView) view.findViewById(R.id.text_description));
        }
    }
}
