/*
 * Feeds a ListView with chat messages. setItems swaps in the whole list and asks the view to
 * redraw, and getView fills a recycled or newly inflated row, aligning and colouring it by who
 * sent the message.
 */
package cash.app.art.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cash.app.art.R;

import java.util.ArrayList;

/**
 * Chat messages with their times: the user's on the right, the admin's on the left, each in its
 * own colour.
 */
class ChatAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<MessageItem> mItems = new ArrayList<>();

    ChatAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show only
     * after another notifyDataSetChanged.
     */
    void setItems(ArrayList<MessageItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no row to recycle; a recycled row keeps its old text, gravity
        // and background until the lines below overwrite all of them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message, parent, false);
        }
        final MessageItem item = getItem(position);
        // Any sender other than user, a null who included, is drawn as the admin's message on the
        // left.
        final boolean byUser = item.who == MessageItem.Who.user;
        ((LinearLayout) convertView).setGravity(byUser ? Gravity.END : Gravity.START);
        convertView.findViewById(R.id.container).setBackgroundResource(byUser ? R.drawable.shape_message_user : R.drawable.shape_message_admin);
        ((TextView) convertView.findViewById(R.id.text_message)).setText(item.message);
        ((TextView) convertView.findViewById(R.id.text_date)).setText(item.time);
        return convertView;
    }
}
