/*
 * Shows one recipe post in a WebView and offers ways to share it or open it in a browser. onCreate
 * copies the post's fields from the launching Intent's extras into an RSSItem, and showPost wraps
 * the description in an HTML page. Each action-bar menu item goes to one method that builds an
 * outgoing Intent from that same RSSItem. Back and Up both close the screen with the same slide
 * animation.
 */
package next72.letychicche;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

public class PostActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and read by every display and share method, so any field whose extra
     * the Intent did not carry stays null.
     */
    RSSItem rssItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The no-argument constructor does no HTML parsing, so ingredients comes only from its own
        // extra, and infoRecipes, date and category stay null.
        rssItem = new RSSItem();
        Intent i = getIntent();
        rssItem.setTitle(i.getStringExtra("title"));
        rssItem.setDescription(i.getStringExtra("description"));
        rssItem.setIngredients(i.getStringExtra("ingredients"));
        rssItem.setLink(i.getStringExtra("link"));
        rssItem.setImg(i.getStringExtra("img"));
        showPost();
    }

    @Override
    public void onBackPressed() {
        finish();
        // overridePendingTransition has to follow finish so that the closing uses the slide
        // animation instead of the default one.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showpost, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs, but since the ids differ at most one branch runs, and the
        // super call runs afterwards whatever the id.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }

        if (id == R.id.action_send_ingredients) {
            sendIngedientsByEmail();
        }

        if (id == R.id.action_send_facebook) {
            sendFacebook();
        }

        if (id == R.id.action_send_twitter) {
            sendTwitter();
        }

        if (id == R.id.action_send_pinterest) {
            sendpinterest();
        }

        if (id == R.id.action_send_general) {
            sendGeneral();
        }

        if (id == R.id.action_view_original) {
            viewOriginalPost();
        }

        return super.onOptionsItemSelected(item);
    }

    public void showPost() {
        // The title goes into both the title tag and the h3 as is, and the description is appended
        // as raw HTML, so the feed's own markup is shown. The added img rule scales every image
        // down to the page width.
        String upperHTML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><title>" + rssItem.getTitle() + "</title><meta content='width=device-width' name='viewport'/><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>" + getString(R.string.styleIngredients);
        upperHTML += "</style><style>img {  max-width: 100%;  max-height: 100%;  display: block;  margin: auto;}</style>";
        upperHTML += "<head><body>";
        String body = rssItem.getDescription();
        String bodyHTML = "<center><h3>" + rssItem.getTitle() + "</h3></center><br><br>" + body;
        String downerHTML = "</body></html>";
        String html = upperHTML + bodyHTML + downerHTML;

        WebView webViewPost = findViewById(R.id.webViewPost);
        // With a wide viewport plus overview mode, the page is laid out at its own width and then
        // zoomed out to fit the screen, and the zoom controls let the reader enlarge it again.
        webViewPost.getSettings().setLoadWithOverviewMode(true);
        webViewPost.getSettings().setUseWideViewPort(true);
        webViewPost.getSettings().setSupportZoom(true);
        webViewPost.getSettings().setBuiltInZoomControls(true);
        webViewPost.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

    }

    public void sendIngedientsByEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        // Each </li> gets a <br> after it so that Html.fromHtml, which turns the list into text,
        // keeps one ingredient per line: "<li>eggs</li><li>flour</li>" becomes "eggs", a line
        // break, then "flour".
        String ingredients = "<ul>" + rssItem.getIngredients().replaceAll("</li>", "</li><br>") + "</ul>";
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ingredients) + "\n\nPer consultare la ricetta vai su\n" + rssItem.getLink() + "\n\n\n\n__________________________\nInviato da " + getResources().getString(R.string.app_name) + " App\nhttp://recipeblog.example\n" + getDeviceName());
        email.putExtra(Intent.EXTRA_SUBJECT, "Ingredienti per ricetta: " + rssItem.getTitle());
        try {
            // The chooser offers every app that accepts a text/html send; if there is none, a
            // toast appears instead of the activity failing.
            startActivity(Intent.createChooser(email, "Scegli un programma per l'e-mail.."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Nessun programma e-mail installato", Toast.LENGTH_LONG).show();
        }
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: with MANUFACTURER "Maker", a MODEL of "Maker X1" and a MODEL
        // of "X1" both give "Maker X1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public void sendFacebook() {
        // Uri.encode escapes the post link so that its own ? and & characters cannot split the
        // share URL's query string.
        String uri = "http://www.facebook.com/sharer.php?u=" + Uri.encode(rssItem.getLink());
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(callIntent);
    }

    public void sendTwitter() {
        String uri = "https://twitter.com/intent/tweet?url=" + Uri.encode(rssItem.getLink()) + "&text=" + Uri.encode(rssItem.getTitle()) + "&original_referer=http://recipeblog.example";
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(callIntent);
    }

    public void sendpinterest() {
        String uri = "https://www.pinterest.com/pin/create/button/?url=" + Uri.encode(rssItem.getLink()) + "&description=" + Uri.encode(rssItem.getTitle()) + "&media=" + Uri.encode(rssItem.getImg());
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(callIntent);
    }

    public void sendGeneral() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Only the link is shared, as plain text, and the Intent is started directly, without
        // createChooser.
        shareIntent.putExtra(Intent.EXTRA_TEXT, rssItem.getLink());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    public void viewOriginalPost() {
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rssItem.getLink()));
        startActivity(callIntent);
    }
}
