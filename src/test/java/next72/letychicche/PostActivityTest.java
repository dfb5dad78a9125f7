package next72.letychicche;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    static PostActivity open() {
        Intent intent = new Intent()
                .putExtra("title", "Spaghetti alla carbonara")
                .putExtra("description", "<p>Cremosa</p><ul><li>uova 4</li></ul>")
                .putExtra("ingredients", "<ul><li>uova 4</li>")
                .putExtra("link", "https://recipes-blog.example/2026/12/spaghetti-alla-carbonara.html")
                .putExtra("img", "https://recipes-blog.example/img/spaghetti-alla-carbonara.png");
        return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
    }

    @Test
    public void rendersTitleAndDescription() {
        String html = shadowOf((WebView) open().findViewById(R.id.webViewPost)).getLastLoadData().data;
        assertTrue(html.contains("<h3>Spaghetti alla carbonara</h3>"));
        assertTrue(html.contains("<p>Cremosa</p><ul><li>uova 4</li></ul>"));
    }
}
