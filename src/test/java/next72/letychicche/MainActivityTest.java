package next72.letychicche;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MainActivity's jobs over the stand-in blog: start, drawer, search, favourites, posts, sharing, Back, indexing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final App.Blog blog = new App.Blog();

    @Test
    public void startsWithToolbarAsActionBar() {
        MainActivity activity = App.launch();
        assertNotNull(activity.findViewById(R.id.rssListView));
        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        // On start the subtitle is expected to name the latest-recipes category.
        assertEquals("Novità", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void drawerCategoriesListTheirRecipesAndCloseTheDrawer() {
        MainActivity activity = App.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Each row gives a drawer item, the subtitle it should set and the titles it should list;
        // Preferiti is empty because nothing was marked, and the last row returns to the latest
        // recipes.
        Object[][] categories = {
                {R.id.nav_primi, "Primi", Arrays.asList("Risotto ai funghi", "Spaghetti alla carbonara")},
                {R.id.nav_secondi, "Secondi", Arrays.asList("Arrosto di vitello", "Pollo alla cacciatora")},
                {R.id.nav_contorni, "Contorni", Arrays.asList("Zucchine trifolate")},
                {R.id.nav_dolci, "Dolci", Arrays.asList("Tiramisù classico", "crostata di marmellata")},
                {R.id.nav_piatto_unico, "Piatto Unico", Arrays.asList("Parmigiana di melanzane")},
                {R.id.nav_video, "Video", Arrays.asList("Pizza fatta in casa")},
                {R.id.nav_preferiti, "Preferiti", Collections.emptyList()},
                {R.id.nav_ultime_ricette, "Novità", FeedTest.LATEST},
        };
        for (Object[] category : categories) {
            // Opened without animation, so the drawer is open at once, before the item is chosen.
            drawer.openDrawer(GravityCompat.START, false);
            ListAdapter shown = activity.rssListView.getAdapter();
            int rows = shown.getCount();
            App.choose(activity, (Integer) category[0]);
            // The old adapter keeps its row count, which shows that choosing a category builds a
            // new adapter rather than refilling the one on screen.
            assertEquals(rows, shown.getCount()); // the load filled a new list, not the one shown
            // The drawer closes with a slide, so isDrawerOpen is checked only after the slide has
            // been run to its end.
            App.settle(drawer);
            assertEquals(category[1], activity.toolbar.getSubtitle());
            assertEquals(category[2], App.titles(activity));
            assertEquals(((List<?>) category[2]).size(), activity.rssListView.getCount());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void searchFiltersByTitleIgnoringCase() {
        MainActivity activity = App.launch();
        SearchView search = activity.findViewById(R.id.search_view);
        // Passing false sets the text without submitting, so the filter is expected to follow the
        // text alone; "CARB" matching "carbonara" shows the match ignores case.
        search.setQuery("CARB", false);
        assertEquals(Arrays.asList("Spaghetti alla carbonara"), App.titles(activity));
        assertEquals(1, activity.rssListView.getCount());
        // An empty query brings back the whole latest list.
        search.setQuery("", false);
        assertEquals(FeedTest.LATEST, App.titles(activity));
    }

    @Test
    public void heartTogglesFavouritesThatLastAfterRestart() {
        MainActivity activity = App.launch();
        // Row 1 is Tiramisù classico in the latest list; one tap is expected to show the filled
        // heart and vibrate for 50 milliseconds.
        ImageView heart = row(activity, 1).findViewById(R.id.imgLike);
        heart.performClick();
        assertEquals(R.drawable.likeon, shadowOf(heart.getDrawable()).getCreatedFromResId());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        ImageView other = row(activity, 2).findViewById(R.id.imgLike);
        // Two taps on row 2 turn its heart on and then off, so only the recipe in row 1 stays in
        // the favorite table.
        other.performClick();
        other.performClick();
        assertEquals(R.drawable.likeoff, shadowOf(other.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("Tiramisù classico"), App.rows(activity, "SELECT title FROM favorite"));

        App.choose(activity, R.id.nav_preferiti);
        assertEquals(Arrays.asList("Tiramisù classico"), App.titles(activity));

        // A second launch builds a new activity over the same database, so the heart set above
        // must still be on for row 1.
        MainActivity restarted = App.launch();
        assertTrue(restarted.RSSItems.get(1).isfavoriteLike());
        App.choose(restarted, R.id.nav_preferiti);
        assertEquals(Arrays.asList("Tiramisù classico"), App.titles(restarted));
    }

    @Test
    public void titleAndImageOpenThePost() {
        MainActivity activity = App.launch();
        // Row 2 is Pollo alla cacciatora; its title and its picture are each expected to start
        // PostActivity with the same five extras.
        for (int view : new int[] {R.id.TextTitle, R.id.imgRecipe}) {
            row(activity, 2).findViewById(view).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass reads
            // the one its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            RSSItem item = activity.RSSItems.get(2);
            assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(item.getTitle(), intent.getStringExtra("title"));
            assertEquals(item.getDescription(), intent.getStringExtra("description"));
            assertEquals(item.getIngredients(), intent.getStringExtra("ingredients"));
            assertEquals(item.getLink(), intent.getStringExtra("link"));
            assertEquals(item.getImg(), intent.getStringExtra("img"));
            // Builds PostActivity from the recorded intent to check that the extras are enough for
            // it to render the post.
            String html = PostActivityTest.html(Robolectric.buildActivity(PostActivity.class, intent).setup().get());
            assertTrue(html.contains("<h3>Pollo alla cacciatora</h3>"));
            assertTrue(html.contains(item.getDescription()));
        }
    }

    @Test
    public void fabAndDrawerSendAnEmailOrToastWithoutMailApp() {
        MainActivity activity = App.launch();
        // The button and the drawer's send item each start a chooser; the loop reads the two in
        // the order they were started.
        activity.findViewById(R.id.fab).performClick();
        App.nav(activity).getMenu().performIdentifierAction(R.id.nav_send, 0);
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertArrayEquals(new String[] {"info@recipes-blog.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
            // The subject carries the device name, which is expected to include the model
            // Robolectric reports.
            assertEquals("Messaggio da " + activity.getDeviceName(), email.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(activity.getDeviceName().contains(Build.MODEL));
        }

        // From here Robolectric makes startActivity throw when no installed activity handles the
        // intent, and no mail app is installed here, so the button is expected to fall back to a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Nessun programma e-mail installato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerInvitesAndLinks() {
        MainActivity activity = App.launch();
        NavigationView navigation = App.nav(activity);
        // The invite is a plain-text share whose text begins with the app's download line.
        navigation.getMenu().performIdentifierAction(R.id.nav_send_invite, 0);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("text/plain", invite.getType());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith("Scarica Ricette Demo"));

        // Each drawer link item is expected to open its address with ACTION_VIEW, matched exactly.
        Object[][] links = {
                {R.id.nav_go_site, "http://recipes-blog.example"},
                {R.id.nav_go_facebook, "https://www.facebook.com/examplerecipespage"},
                {R.id.nav_go_google, "http://plus.google.com/u/0/100000000000000000000"},
                {R.id.nav_go_twitter, "https://twitter.com/ExampleRecipes"},
                {R.id.nav_go_instagram, "http://instagram.com/examplerecipes?ref=badge"},
                {R.id.nav_go_pintarest, "https://it.pinterest.com/examplerecipes/"},
                {R.id.nav_go_telegram, "https://telegram.me/examplerecipes"},
        };
        for (Object[] link : links) {
            navigation.getMenu().performIdentifierAction((Integer) link[0], 0);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity activity = App.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the first Back only closes it and leaves the activity running; the
        // second Back finishes it.
        activity.onBackPressed();
        App.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appIndexingRunsFromStartToStop() throws Exception {
        // Built without the launcher intent and without waiting for a list, since only the life
        // cycle matters here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The client is a private field, so it is read through reflection; renaming the field
        // breaks this test.
        Field field = MainActivity.class.getDeclaredField("client");
        field.setAccessible(true);
        GoogleApiClient client = (GoogleApiClient) field.get(controller.get());
        assertTrue(client.isConnected());
        // AppIndexApi.started exists only in the stub, which keeps the action a connected client
        // has started and not yet ended.
        assertNotNull(AppIndex.AppIndexApi.started(client));
        // Pausing and stopping is expected to end the action and disconnect the client.
        controller.pause().stop();
        assertFalse(client.isConnected());
        assertNull(AppIndex.AppIndexApi.started(client));
    }

    /**
     * Robolectric lays out no list rows by itself; populateItems builds them, so that getChildAt
     * returns a row view with its heart and title.
     */
    static View row(MainActivity activity, int position) {
        shadowOf(activity.rssListView).populateItems();
        return activity.rssListView.getChildAt(position);
    }
}
