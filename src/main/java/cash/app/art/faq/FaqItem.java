/*
 * Holds one question and its answer, both empty by default, and starts collapsed whichever
 * constructor is used.
 */
package cash.app.art.faq;

class FaqItem {
    String question = "";
    String answer = "";
    boolean collapsed;

    FaqItem() {
        collapsed = true;
    }

    FaqItem(String question, String answer) {
        this.question = question;
        this.answer = answer;
        collapsed = true;
    }
}
