package cash.app.art.share;

/**
 *  Holds minimum required share item info
 */
class ShareItem {
    /**
     * A package-visible holder for a share row's title and description.
     */
    String title;
    String desc;

    ShareItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }
}
