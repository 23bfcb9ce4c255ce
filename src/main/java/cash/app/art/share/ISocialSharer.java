/*
 * Host-side contract for sharing on a named network and for starting and stopping share-bonus
 * refreshes.
 */
package cash.app.art.share;

public interface ISocialSharer {
    boolean isShareBonusAvailableFor(String network);
    void shareOn(String network);
    void updateShareBonusInfo();
    void stopUpdatingShareBonusInfo();
}
