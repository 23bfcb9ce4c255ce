/*
 * Binds MenuItem tiles into a RecyclerView and routes taps. A tile with actions runs them with the
 * tapped view; a tile without actions has its instancer build a new fragment that replaces
 * fragment_container through the host fragment's manager.
 */
package cash.app.art.menu;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cash.app.art.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu's tiles: icon and name. A tap runs the tile's actions, or opens its fragment over
 * the menu.
 */
class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

	private MainMenuFragment mFragment;
	private List<MenuItem> mMenuItems = new ArrayList<>();

	MenuAdapter(MainMenuFragment fragment) {
		mFragment = fragment;
	}

	/**
	 * Keeps the given list itself and redraws every tile.
	 */
	void setMenuItems(List<MenuItem> menuItems) {
		mMenuItems = menuItems;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final MenuItem item = mMenuItems.get(position);
		holder.mIconView.setImageResource(item.iconResId);
		// nameResId is a string resource id, so setText looks up the text for it.
		holder.mNameView.setText(item.nameResId);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// actions takes priority when both are set; when actions is null, instancer is
				// expected to be set.
				if (item.actions != null) {
					item.actions.execute(view);
				} else {
					// Every tap builds a new fragment, so tapping the same tile twice stacks two
					// instances.
					FragmentTransaction ft = mFragment.getFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_container, item.instancer.newInstance());
					// Adding to the back stack lets Back return to the menu instead of leaving the
					// screen.
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mMenuItems.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView mIconView;
		TextView mNameView;

		ViewHolder(View itemView) {
			super(itemView);
			mIconView = (ImageView) itemView.findViewById(R.id.image_icon);
			mNameView = (TextView) itemView.findViewById(R.id.text_name);
		}
	}
}
