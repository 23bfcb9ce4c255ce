/*
 * Plain holder for one chat entry: its text, its preformatted display time and which side sent it.
 */
package cash.app.art.chat;

class MessageItem {

    String message, time;
    Who who;

    enum Who {
        user,
        admin
    }

    MessageItem(String message, String time, Who who) {
        this.message = message;
        this.time = time;
        this.who = who;
    }

}
