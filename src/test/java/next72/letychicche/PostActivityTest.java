/*
 * Checks PostActivity, which shows one recipe passed in as intent extras in a WebView and shares
 * it from its menu. open builds the activity from a fixed carbonara intent, and html reads what
 * the activity last loaded into the WebView. The second test clicks each menu item in turn and
 * reads the intent Robolectric recorded for it.
 */
package next72.letychicche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    /**
     * The extras use the same five keys MainActivityTest expects a tapped row to send; the
     * description holds a percent sign and a hash, which must reach the page untouched.
     */
    static PostActivity open() {
        Intent intent = new Intent()
                .putExtra("title", "Spaghetti alla carbonara")
                .putExtra("description", "<p>Cremosa, 100% #carbonara</p><ul><li>uova 4</li></ul>")
                .putExtra("ingredients", "<ul><li>uova 4</li>")
                .putExtra("link", "https://recipes-blog.example/2026/12/spaghetti-alla-carbonara.html")
                .putExtra("img", "https://recipes-blog.example/img/spaghetti-alla-carbonara.png");
        return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
    }

    static String html(PostActivity activity) {
        // Robolectric records the data of the last loadDataWithBaseURL call, which is the HTML the
        // activity built.
        return shadowOf((WebView) activity.findViewById(R.id.webViewPost)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void rendersTitleAndDescription() {
        String html = html(open());
        assertTrue(html.contains("<h3>Spaghetti alla carbonara</h3>"));
        assertTrue(html.contains("<p>Cremosa, 100% #carbonara</p><ul><li>uova 4</li></ul>"));
    }

    @Test
    public void menuSharesTheRecipeAndUpOrBackFinish() {
        PostActivity activity = open();
        String link = "https://recipes-blog.example/2026/12/spaghetti-alla-carbonara.html";
        // The ingredients go through a chooser whose e-mail text is expected to start with the
        // list's plain text and to contain the post's link under a fixed line.
        shadowOf(activity).clickMenuItem(R.id.action_send_ingredients);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Ingredienti per ricetta: Spaghetti alla carbonara", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("uova 4"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Per consultare la ricetta vai su\n" + link));

        // The share addresses are matched by prefix only, so the text parameters after them are
        // not checked; the link appears encoded as Uri.encode gives it.
        Object[][] views = {
                {R.id.action_send_facebook, "http://www.facebook.com/sharer.php?u=" + Uri.encode(link)},
                {R.id.action_send_twitter, "https://twitter.com/intent/tweet?url=" + Uri.encode(link) + "&text="},
                {R.id.action_send_pinterest, "https://www.pinterest.com/pin/create/button/?url=" + Uri.encode(link) + "&description="},
                {R.id.action_view_original, link},
        };
        for (Object[] view : views) {
            shadowOf(activity).clickMenuItem((Integer) view[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().startsWith((String) view[1]));
        }

        shadowOf(activity).clickMenuItem(R.id.action_send_general);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.isFinishing());

        // The Up button finishes the activity; Back is then tried on a fresh one, since this one
        // is already finishing.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        PostActivity back = open();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }
}
