/*
 * Feeds an ExpandableListView with reward groups, each holding its rewards in subItems. Counts,
 * items and views all index mGroupItems first by group position, then by child position within
 * that group. Group rows and reward rows load their icons by URL into a SmartImageView, and a tap
 * on a reward row calls claimReward on the owning fragment with that reward.
 */
package cash.app.art.rewards.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cash.app.art.R;
import cash.app.art.smartimageview.SmartImageView;

import java.util.ArrayList;

/**
 * Reward groups and, under each, its rewards. A tap on a reward asks the fragment to claim it.
 */
class RewardAdapter extends BaseExpandableListAdapter {

    /**
     * The fragment that receives claimReward calls from taps on reward rows.
     */
    private RewardsListFragment mFragment;
    private ArrayList<RewardGroupItem> mGroupItems = new ArrayList<>();

    RewardAdapter(RewardsListFragment fragment) {
        mFragment = fragment;
    }

    void clearItems() {
        // Swaps in a new empty list instead of clearing the old one, so a list the caller passed
        // to setGroupItems is left unchanged.
        mGroupItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    void setGroupItems(ArrayList<RewardGroupItem> groupItems) {
        // The list is kept as given; later edits to it need another notifyDataSetChanged to show.
        mGroupItems = groupItems;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads subItems directly, so every group needs a list there, which may be empty.
        return mGroupItems.get(groupPosition).subItems.size();
    }

    @Override
    public RewardGroupItem getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    @Override
    public RewardItem getChild(int groupPosition, int childPosition) {
        return mGroupItems.get(groupPosition).subItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions and repeat across groups; hasStableIds returns false, so
        // the list does not rely on these ids to track rows across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_group, parent, false);
        }
        final RewardGroupItem group = getGroup(groupPosition);
        ((SmartImageView) convertView.findViewById(R.id.image_icon)).setImageUrl(group.icon);
        ((TextView) convertView.findViewById(R.id.text_title)).setText(group.type);
        ((TextView) convertView.findViewById(R.id.text_description)).setText(group.desc);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, parent, false);
        }
        final RewardItem item = getChild(groupPosition, childPosition);
        ((SmartImageView) convertView.findViewById(R.id.image_icon)).setImageUrl(item.icon);
        ((TextView) convertView.findViewById(R.id.text_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.text_description)).setText(item.subtitle);
        ((TextView) convertView.findViewById(R.id.text_points)).setText(String.valueOf(item.price));
        // A new listener is set each time because a recycled row may now hold a different reward.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.claimReward(item);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets reward rows be selected as well as clicked.
        return true;
    }
}
