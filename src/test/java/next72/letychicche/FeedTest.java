package next72.letychicche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.List;

/** The feed: first start online, offline start, Refresh, and their branches. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Titles expected under Novità, in this order; MainActivityTest reuses the list for that
     * category and for a cleared search.
     */
    static final List<String> LATEST = Arrays.asList("Spaghetti alla carbonara", "Tiramisù classico",
            "Pollo alla cacciatora", "Zucchine trifolate", "Pizza fatta in casa");

    /**
     * Starts the blog before each test and stops it after; tests call stop and start on it to go
     * offline and back.
     */
    @Rule
    public final App.Blog blog = new App.Blog();

    @Test
    public void firstStartOnlineListsLatestRecipesAndCachesThem() {
        MainActivity activity = App.launch();

        // The feed's two newest posts, one with no category and one with no image, are passed over.
        assertEquals(LATEST, App.titles(activity));
        // Each thumbnail is expected at 72 pixels, the size the feed asks for in its
        // media:thumbnail URLs.
        for (RSSItem item : activity.RSSItems) {
            assertEquals(72, item.getBitmap().getWidth());
        }
        assertEquals(9, App.rows(activity, "SELECT title FROM rss").size());
        // Items of the Notizie category are expected not to be stored at all.
        assertEquals(0, App.rows(activity, "SELECT title FROM rss WHERE category = ?", "Notizie").size());
        List<String> images = App.rows(activity, "SELECT name FROM image");
        assertEquals(5, images.size());
        // The first image row is expected to belong to the first recipe shown.
        assertEquals(activity.RSSItems.get(0).getImg(), images.get(0));
        assertHeaderShown(activity);
        assertEquals(Arrays.asList("cover", "photo"), App.rows(activity, "SELECT name FROM imagecover"));
        assertNull(App.snackbar(activity));
        // Robolectric records resources that were finalized without being closed; a report naming
        // a Cursor means a query result was left open.
        for (Throwable leak : ShadowCloseGuard.getErrors()) {
            assertFalse(leak.getMessage(), leak.getMessage().contains("Cursor"));
        }
    }

    @Test
    public void offlineStartShowsCacheAndRetryLoadsFeed() throws Exception {
        // This first launch runs while the blog is up and fills the cache that the second launch
        // must show once the blog is stopped.
        App.launch();
        blog.stop();

        MainActivity activity = App.launch();
        assertEquals("Nessuna connessione", App.snackbar(activity));
        TextView retry = App.snackbarAction(activity);
        assertEquals("Riprova", retry.getText().toString());
        assertEquals(LATEST, App.titles(activity));
        for (RSSItem item : activity.RSSItems) {
            assertEquals(72, item.getBitmap().getWidth());
        }
        assertHeaderShown(activity);

        // Emptying the rss table means the nine rows checked after Retry can only come from a new
        // feed load.
        activity.db.deleteAllEntriesFromTable("rss");
        blog.start();
        retry.performClick();
        // The adapter passed is the cached list's, so this waits until Retry has put a new list on
        // screen.
        App.waitForList(activity, activity.rssListView.getAdapter());
        assertEquals(LATEST, App.titles(activity));
        assertEquals(9, App.rows(activity, "SELECT title FROM rss").size());
    }

    @Test
    public void refreshLoadsFeedAgainAndKeepsCategory() {
        MainActivity activity = App.launch();
        App.choose(activity, R.id.nav_dolci);
        // Emptying rss before Refresh makes the row count below prove that the feed was read
        // again.
        activity.db.deleteAllEntriesFromTable("rss");

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        App.waitForList(activity, activity.rssListView.getAdapter());
        assertEquals("Dolci", activity.toolbar.getSubtitle());
        assertEquals(Arrays.asList("Tiramisù classico", "crostata di marmellata"), App.titles(activity));
        assertEquals(9, App.rows(activity, "SELECT title FROM rss").size());
        assertEquals(5, App.rows(activity, "SELECT name FROM image").size()); // the latest recipes' images stay
    }

    @Test
    public void sitemapIndexIsCountedPageByPage() {
        // With three posts per page the sitemap turns into an index of pages; with seven posts,
        // for example, the index lists pages 1 to 3, since (p - 1) * 3 is below 7 only for those.
        // The test expects the same list and row count as with one page.
        blog.server.sitemapPageSize = 3;
        MainActivity activity = App.launch();
        assertEquals(LATEST, App.titles(activity));
        assertEquals(9, App.rows(activity, "SELECT title FROM rss").size());
    }

    @Test
    public void failedFeedWithEmptyCacheShowsEmptyList() {
        // Stopping the blog before the first launch leaves nothing cached, so the list must come
        // up empty rather than fail.
        blog.stop();
        MainActivity activity = App.launch();
        assertEquals("Nessuna connessione", App.snackbar(activity));
        assertTrue(activity.RSSItems.isEmpty());
        assertEquals(0, activity.rssListView.getCount());
        assertTrue(App.rows(activity, "SELECT name FROM imagecover").isEmpty());
    }

    /**
     * The 64-pixel photo and the 240-pixel background match the sizes the covers feed asks for in
     * its thumbnail and content URLs.
     */
    static void assertHeaderShown(MainActivity activity) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        ImageView photo = navigation.getHeaderView(0).findViewById(R.id.imageView);
        assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertNotNull(((BitmapDrawable) navigation.getHeaderView(0).getBackground()).getBitmap());
        assertEquals(240, ((BitmapDrawable) navigation.getHeaderView(0).getBackground()).getBitmap().getWidth());
    }
}
