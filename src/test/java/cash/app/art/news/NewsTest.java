/*
 * Opens the news screen, waits for three loaded items with the spinner stopped, and checks the
 * first item's title and text. A pull gesture must then reload without changing the count.
 */
package cash.app.art.news;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cash.app.art.R;
import cash.app.art.menu.MainScreen;

import static cash.app.art.menu.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void loadsTheNewsOnResumeAndOnPull() throws Exception {
        MainScreen screen = new MainScreen();
        screen.tapTile(MainScreen.NEWS);
        NewsFragment news = screen.fragment(NewsFragment.class);
        RecyclerView list = news.mRecyclerView;
        // Both halves are needed: rows can appear while a refresh is still running.
        await(() -> list.getChildCount() == 3 && !news.mSwipeRefreshLayout.isRefreshing());
        assertEquals("New rewards", ((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.text_content)).getText().toString().startsWith("Game wallet"));

        MainScreen.pull(news.mSwipeRefreshLayout);
        await(() -> !news.mSwipeRefreshLayout.isRefreshing());
        // Still three items after the reload, so the reload replaces the list instead of appending
        // to it.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
