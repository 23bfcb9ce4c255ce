/*
 * Robolectric tests of the support screen's FAQ and chat tabs. They check that answers expand on
 * tap, the chat help popup closes once and is remembered, empty messages are refused, a sent
 * message reaches the backend, and the pages leave with the screen. One test holds the FAQ's
 * AsyncTasks while the screen pauses and resumes, then lets them run to check that the list still
 * loads.
 */
package cash.app.art.chat;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import cash.app.art.R;
import cash.app.art.common.SharedPrefs;
import cash.app.art.faq.FaqFragment;
import cash.app.art.menu.MainScreen;
import cash.app.art.support.SupportFragment;

import static cash.app.art.menu.MainScreen.await;
import static cash.app.art.menu.MainScreen.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void faqAndChatTabs() throws Exception {
        MainScreen screen = new MainScreen();
        screen.tapTile(MainScreen.SUPPORT);
        SupportFragment support = screen.fragment(SupportFragment.class);

        ListView faq = (ListView) screen.fragment(FaqFragment.class).getView().findViewById(R.id.list_view);
        // Six FAQ entries are expected. Waiting for a child view as well ensures rows are laid out
        // before the first one is read.
        await(() -> faq.getCount() == 6 && faq.getChildCount() > 0);
        View first = faq.getChildAt(0);
        assertEquals(screen.activity.getString(R.string.why_are_pages_empty), ((TextView) first.findViewById(R.id.text_question)).getText().toString());
        first.performClick();
        // Child 0 is looked up again on each poll, since the list may rebind its rows after the
        // tap.
        await(() -> faq.getChildAt(0).findViewById(R.id.text_answer).getVisibility() == View.VISIBLE);

        support.getView().findViewById(R.id.chat_btn).performClick();
        ChatFragment chat = screen.fragment(ChatFragment.class);
        // A new user's chat must load to a single message with the progress view gone.
        await(() -> chat.mListView.getCount() == 1 && chat.mProgressView.getVisibility() == View.GONE);
        // The popup shows because this new user has never closed it; tapping it must hide it and
        // save that in SharedPrefs.
        assertEquals(View.VISIBLE, chat.mChatHelpPopupTextView.getVisibility());
        chat.mChatHelpPopupTextView.performClick();
        assertEquals(View.GONE, chat.mChatHelpPopupTextView.getVisibility());
        assertTrue(SharedPrefs.isChatPopupSeen(screen.app));

        // The first send is empty and must be refused with the empty_message toast; only the
        // second, real message adds a row.
        chat.getView().findViewById(R.id.new_message_btn).performClick();
        MainScreen.enter("");
        awaitToast(screen.activity.getString(R.string.empty_message));
        chat.getView().findViewById(R.id.new_message_btn).performClick();
        MainScreen.enter("Where are my points?");
        await(() -> chat.mListView.getCount() == 2);
        // The backend returns the messages as a JSON string, parsed again here; entry 1 is the one
        // just sent, under key "M".
        JSONArray sent = new JSONArray(screen.post("action=get_messages").getString("messages"));
        assertEquals("Where are my points?", sent.getJSONObject(1).getString("M"));
    }

    @Test
    public void faqPausedWhileLoadingLoadsOnResume() throws Exception {
        MainScreen screen = new MainScreen();
        List<Runnable> held = new ArrayList<>();
        // Tasks are collected instead of run, so the FAQ load stays pending through the pause and
        // resume.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.tapTile(MainScreen.SUPPORT);
        screen.controller.pause().resume();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Restores the real executor, then hands it the held tasks so they finish after the
        // resume.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);

        FaqFragment faq = screen.fragment(FaqFragment.class);
        await(() -> ((ListView) faq.getView().findViewById(R.id.list_view)).getCount() == 6
                && faq.getView().findViewById(R.id.progress_view).getVisibility() == View.GONE);
    }

    @Test
    public void leavingTheSupportScreenTakesItsPagesAlong() throws Exception {
        MainScreen screen = new MainScreen();
        screen.tapTile(MainScreen.SUPPORT);
        // Back leaves the support screen, and its FAQ and chat fragments must leave the fragment
        // manager with it.
        screen.activity.onBackPressed();
        assertNull(screen.fragment(FaqFragment.class));
        assertNull(screen.fragment(ChatFragment.class));
    }
}
