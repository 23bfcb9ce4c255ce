/*
 * A single claimable reward within a group, holding its display text, a cost string, the integer
 * price shown in the dialog and an icon URL.
 */
package cash.app.art.rewards.list;

class RewardItem {

    String id;
    RewardGroupItem group;
    String title;
    String subtitle;
    String cost;
    String icon;
    int price;

    RewardItem(String id, RewardGroupItem group, String title, String subtitle, String cost, int price, String icon) {
        this.id = id;
        this.group = group;
        this.title = title;
        this.subtitle = subtitle;
        this.cost = cost;
        this.price = price;
        // The literal "same" means the reward reuses its group's icon. icon must not be null, or
        // equals throws NullPointerException.
        if (icon.equals("same"))
            this.icon = group.icon;
        else
            this.icon = icon;
    }
}
