/*
 * Holds one menu grid entry: icon and name resource ids, plus a fragment factory to open or an
 * action to run.
 */
package cash.app.art.menu;

class MenuItem {

	int iconResId;
	int nameResId;
	MainMenuFragment.FragmentInstancer instancer;
	MainMenuFragment.ExtraActions actions;

	MenuItem(int iconResId, int nameResId, MainMenuFragment.FragmentInstancer instancer, MainMenuFragment.ExtraActions actions) {
		this.iconResId = iconResId;
		this.nameResId = nameResId;
		this.instancer = instancer;
		this.actions = actions;
	}
}
