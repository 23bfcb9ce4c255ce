/*
 * Shows news entries in a RecyclerView. setItems replaces the whole list and redraws, and each
 * bind fills the title and content and turns the entry's date, counted in seconds, into a
 * yyyy-MM-dd string in the default locale.
 */
package cash.app.art.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cash.app.art.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One card per news entry: title, content and the date (the feed gives it in seconds).
 */
class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<NewsItem> mItems = new ArrayList<>();

    NewsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so later edits to it need another notifyDataSetChanged to
     * appear.
     */
    void setItems(ArrayList<NewsItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NewsItem item = mItems.get(position);
        holder.mTitleText.setText(item.title);
        holder.mContentText.setText(item.content);
        // The L suffix makes the product a long, so a seconds count whose milliseconds pass the
        // int range does not wrap. A new SimpleDateFormat is built for each bind, so no formatter
        // instance is shared between calls. The date is shown in the device's time zone.
        holder.mDateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(item.date * 1000L)));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleText;
        TextView mContentText;
        TextView mDateText;

        ViewHolder(View itemView) {
            super(itemView);
            // Views are found once per holder, not on each bind.
            mTitleText = (TextView) itemView.findViewById(R.id.text_title);
            mContentText = (TextView) itemView.findViewById(R.id.text_content);
            mDateText = (TextView) itemView.findViewById(R.id.text_date);
        }
    }
}
