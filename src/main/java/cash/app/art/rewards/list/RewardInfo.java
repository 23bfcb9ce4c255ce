/*
 * The values a user entered for a claim, each paired with the caption it answered; RewardDialog
 * builds it for getGift, with field2 and its caption null when the group has a single input.
 */
package cash.app.art.rewards.list;

class RewardInfo {

    String field1;
    String field1_caption;
    String field2;
    String field2_caption;

    RewardInfo(String field1, String field1_caption, String field2, String field2_caption) {
        this.field1 = field1;
        this.field1_caption = field1_caption;
        this.field2 = field2;
        this.field2_caption = field2_caption;
    }
}
