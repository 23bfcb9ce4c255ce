/*
 * Plain data holder for one parsed news entry: an integer date and its localized title and
 * content.
 */
package cash.app.art.news;

class NewsItem {

    int date;
    String title;
    String content;
}
