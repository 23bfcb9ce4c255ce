/*
 * Robolectric test that the chat lists the admin's message first and the user's sent message
 * second, with each one's sender, text and time. The message goes straight to the backend before
 * the chat opens. The help popup is marked as seen beforehand, so it must stay hidden while the
 * help button shows.
 */
package cash.app.art.chat;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cash.app.art.R;
import cash.app.art.common.SharedPrefs;
import cash.app.art.menu.MainScreen;

import static cash.app.art.menu.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void readsWhoWroteEachMessageAndWhen() throws Exception {
        MainScreen screen = new MainScreen();
        SharedPrefs.setChatPopupSeen(screen.app, true);
        screen.post("action=send_message&message=Hello");
        screen.activity.findViewById(R.id.new_message_icon).performClick();
        await(() -> screen.fragment(ChatFragment.class) != null);
        ChatFragment chat = screen.fragment(ChatFragment.class);
        ChatAdapter adapter = (ChatAdapter) chat.mListView.getAdapter();
        // Waits for the load to finish: one admin row followed by the message posted before the
        // chat opened.
        await(() -> adapter.getCount() == 2);

        assertEquals(MessageItem.Who.admin, adapter.getItem(0).who);
        assertEquals(MessageItem.Who.user, adapter.getItem(1).who);
        assertEquals("Hello", adapter.getItem(1).message);
        // The time must read as hours and minutes, a space, then a four-digit year, a month and a
        // day joined by dashes.
        assertTrue(adapter.getItem(1).time.matches("\\d\\d:\\d\\d \\d{4}-\\d\\d-\\d\\d"));
        // The help popup, once seen, stays closed.
        assertEquals(View.GONE, chat.mChatHelpPopupTextView.getVisibility());
        assertEquals(View.VISIBLE, chat.mHelpBtn.getVisibility());
    }
}
