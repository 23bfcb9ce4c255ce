/*
 * One category of rewards, holding its description, icon, instructions text and the captions for
 * the one or two inputs a claim needs; subItems collects the rewards that belong to it.
 */
package cash.app.art.rewards.list;

import java.util.ArrayList;

class RewardGroupItem {

    String type;
    String desc;
    String icon;
    String info;
    String field1;
    /**
     * A null value means claims need only one input, and RewardDialog then hides the second one.
     */
    String field2;
    ArrayList<RewardItem> subItems = new ArrayList<>();

    RewardGroupItem(String type, String desc, String info, String icon, String field1, String field2) {
        this.type = type;
        this.desc = desc;
        this.info = info;
        this.icon = icon;
        this.field1 = field1;
        this.field2 = field2;
    }
}
