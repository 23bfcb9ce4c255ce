/*
 * Backs a ListView of FAQ entries whose open or closed state lives on each FaqItem. getView shows
 * or hides the answer from item.collapsed, and a tap flips that flag and redraws the whole list.
 */
package cash.app.art.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cash.app.art.R;

import java.util.ArrayList;

/**
 * Questions with their answers; a tap on a question opens or closes its answer.
 */
class FaqAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<FaqItem> mItems = new ArrayList<>();

    FaqAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds the caller's list itself, so the collapsed flags that taps set are written into the
     * caller's FaqItem objects.
     */
    void setItems(ArrayList<FaqItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FaqItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_faq, parent, false);
        }
        final FaqItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.text_question)).setText(item.question);
        final TextView answerView = (TextView) convertView.findViewById(R.id.text_answer);
        answerView.setText(item.answer);
        // GONE rather than INVISIBLE, so a collapsed row takes only the height of its question.
        answerView.setVisibility(item.collapsed ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind because a recycled row may now show another item;
        // the listener captures the item for this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, tapping a row whose collapsed is true sets it to false,
                // notifyDataSetChanged makes the list call getView again, and that pass makes the
                // answer VISIBLE.
                item.collapsed = !item.collapsed;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
