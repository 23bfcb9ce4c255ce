/*
 * Declares setters for a header bar's title, balance, refreshing state and message icon.
 */
package cash.app.art.main;

public interface HeaderBarHost {
    void setHeaderTitle(int resId);
    void setBalanceRefreshing(boolean isRefreshing);
    void setBalance(int value);
    void refreshBalanceView();
    void setMessageIconVisibility(boolean available);

}
