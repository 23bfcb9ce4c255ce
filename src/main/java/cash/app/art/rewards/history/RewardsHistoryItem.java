/*
 * A plain holder for one history row: its title, its formatted date text, its points and the
 * string resource id of its status label.
 */
package cash.app.art.rewards.history;

class RewardsHistoryItem {

    String title;
    String date;
    int points;
    int statusResId;

    RewardsHistoryItem(String title, String date, int statusResId, int points) {
        this.title = title;
        this.date = date;
        this.statusResId = statusResId;
        this.points = points;
    }
}
