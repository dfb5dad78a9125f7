/*
 * Shows recipe posts from a blog feed, grouped by category, with a navigation drawer, a search box
 * and a favourite toggle on each row. On start-up and on refresh, TaskAsincrono runs loadXML to
 * fetch every item, falling back to the DatabaseHandler cache when the fetch returns none, and
 * then runs refreshRSSList for the current category. A drawer pick runs only refreshRSSList,
 * through TaskRefreshAsincrono, over the items already held. Both tasks finish on the UI thread in
 * showXMLPosts, which binds RSSItems to a new CustomAdapter and dismisses the shared progress
 * dialog. Row clicks read a position from the view's label-for value and use it as an index into
 * RSSItems.
 */
package next72.letychicche;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
        SearchView.OnQueryTextListener {

	/**
	 * Assigned in onCreate before the first load task starts; loadXML reads it on the worker
	 * thread.
	 */
	public String feedUrl = "";
	public String siteMapUrl= "";
	public WebView mWebView;
	public SearchView mSearchView;
	public Toolbar toolbar;
	public DatabaseHandler db;
	public ListView rssListView = null;
	/**
	 * Every item from the last load, either fetched or read back from the cache. refreshRSSList
	 * filters it into RSSItems, and only loadXML reassigns it.
	 */
	public ArrayList<RSSItem> allRSSItems;
	/**
	 * Items now shown, in adapter order. Positions read from row views index into this list, so it
	 * must match the adapter that showXMLPosts built last.
	 */
	public ArrayList<RSSItem> RSSItems = new ArrayList<RSSItem>();
	/**
	 * Key read by both tasks: LAST_RECIPES, Preferiti or one of the recipe category names. It
	 * stays empty until the first TaskAsincrono sets LAST_RECIPES.
	 */
	public String lastCategory = "";
	private CustomAdapter adapter;
	/**
	 * Shared by every load. Each start replaces it, and each task's onPostExecute dismisses
	 * whichever dialog is current.
	 */
	private ProgressDialog dialog;
	Filter filter;
	/**
	 * Handed to RSSItem when items and images are loaded. When clicked, it reloads the cover
	 * images and then runs a full load.
	 */
	View.OnClickListener mOnClickListener;
	private TaskAsincrono mLoadTask = null;
	private TaskRefreshAsincrono mRefreshTask = null;
	/**
	 * Tells refreshRSSList whether allRSSItems came fresh from the network, so the cache tables
	 * should be rewritten once.
	 */
	private boolean firstLoadApp = true;
	/**
	 * Once a cover bitmap is held, loadCoverPhoto neither downloads nor reads it from the cache
	 * again.
	 */
	Bitmap background = null;
	Bitmap photo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        //disable landscape mode
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        toolbar.setSubtitle("Novità");

		// Created before any task or cover load, since loadXML, refreshRSSList and loadCoverPhoto
		// all use it.
		db = new DatabaseHandler(this);

        siteMapUrl = "https://recipes-blog.example/sitemap.xml";
        feedUrl = "https://recipes-blog.example/feeds/posts/default?alt=rss&max-results=";

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendEmail();
			}
		});

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Lifts the thread policy so that loadCoverPhoto, called on the UI thread from onCreate
		// and from mOnClickListener, can open network connections there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadCoverPhoto();
                dialog = ProgressDialog.show(MainActivity.this, "", "Attendi...", false, true);
                mLoadTask = new TaskAsincrono();
                mLoadTask.execute((Void) null);

            }
        };


		// An AsyncTask runs only once, so every drawer pick creates a new one. This instance is
		// never executed.
		mRefreshTask = new TaskRefreshAsincrono();

		loadCoverPhoto();

		// The dialog must exist before the task starts, because onPostExecute calls isShowing on
		// it.
		dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
		mLoadTask = new TaskAsincrono();
		mLoadTask.execute((Void) null);

		// Built here so that onStart, which runs after onCreate, can connect it.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean selected = false;
		int id = item.getItemId();

		// A refresh fetches everything again but keeps lastCategory, since TaskAsincrono sets the
		// default only when the key is empty.
		if (id == R.id.action_refresh) {
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mLoadTask = new TaskAsincrono();
			mLoadTask.execute((Void) null);
			selected = true;
		}else{
			selected = super.onOptionsItemSelected(item);
		}

		return selected;
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Each category branch sets lastCategory before starting the task, because doInBackground
		// reads it. No new fetch happens: allRSSItems is only filtered again.
		if (id == R.id.nav_ultime_ricette) {

			lastCategory = "LAST_RECIPES";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
			mRefreshTask.execute((Void) null);
            toolbar.setSubtitle("Novità");

		}else if (id == R.id.nav_preferiti) {

			lastCategory = "Preferiti";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
            mRefreshTask.execute((Void) null);
            toolbar.setSubtitle(lastCategory);

		}else if (id == R.id.nav_primi) {

			lastCategory = "Primi";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
			mRefreshTask.execute((Void) null);
            toolbar.setSubtitle(lastCategory);


		} else if (id == R.id.nav_secondi) {

			lastCategory = "Secondi";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
			mRefreshTask.execute((Void) null);
            toolbar.setSubtitle(lastCategory);

		} else if (id == R.id.nav_contorni) {

			lastCategory = "Contorni";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
			mRefreshTask.execute((Void) null);
            toolbar.setSubtitle(lastCategory);

		} else if (id == R.id.nav_dolci) {

			lastCategory = "Dolci";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
			mRefreshTask.execute((Void) null);
            toolbar.setSubtitle(lastCategory);

		} else if (id == R.id.nav_piatto_unico) {

			lastCategory = "Piatto Unico";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
			mRefreshTask.execute((Void) null);
            toolbar.setSubtitle(lastCategory);

		} else if (id == R.id.nav_video) {

			lastCategory = "Video";
			dialog = ProgressDialog.show(this, "", "Attendi...", false, true);
			mRefreshTask = new TaskRefreshAsincrono();
			mRefreshTask.execute((Void) null);
            toolbar.setSubtitle(lastCategory);
//Social and Messages..........................................
		} else if (id == R.id.nav_go_site) {
            visit_site("http://recipes-blog.example");
		} else if (id == R.id.nav_go_facebook) {
            visit_site("https://www.facebook.com/examplerecipespage");
		} else if (id == R.id.nav_go_google) {
            visit_site("http://plus.google.com/u/0/100000000000000000000");
        } else if (id == R.id.nav_go_twitter) {
            visit_site("https://twitter.com/ExampleRecipes");
        } else if (id == R.id.nav_go_instagram) {
            visit_site("http://instagram.com/examplerecipes?ref=badge");
        } else if (id == R.id.nav_go_pintarest) {
            visit_site("https://it.pinterest.com/examplerecipes/");
        } else if (id == R.id.nav_go_telegram) {
            visit_site("https://telegram.me/examplerecipes");
		} else if (id == R.id.nav_send) {
			sendEmail();
		} else if (id == R.id.nav_send_invite) {
			sendInvite();
		}


		// The drawer closes for every item, handled or not, and the event is always reported as
		// handled.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);

		return true;
	}

	/**
	 * Runs on the TaskAsincrono worker thread and fills allRSSItems, either from the feed and
	 * sitemap or from the cache.
	 */
	private void loadXML() {

		View view = this.findViewById(android.R.id.content);

		allRSSItems = RSSItem.getALLRSSItems(view, mOnClickListener, feedUrl, siteMapUrl, db);

		// An empty fetch result means the cache is used instead, and firstLoadApp is false, so
		// refreshRSSList writes nothing back.
		firstLoadApp = true;
		if (allRSSItems.isEmpty()) {
			allRSSItems = db.getAllRSS();
			firstLoadApp = false;
		}

	}

	/**
	 * Runs on a worker thread: it rewrites the cache after a fresh fetch, then fills RSSItems with
	 * the rows for the category and attaches their bitmaps.
	 */
	private void refreshRSSList(String category) {
		// Counts only the items that match under LAST_RECIPES. For any other category it stays 0,
		// so the limit of five below never applies there.
		int countLastRecipes = 0;

		// A new list is filled here, off the UI thread. The list that is shown keeps its rows until
		// showXMLPosts builds the adapter over the new one.
		RSSItems = new ArrayList<RSSItem>();

		View view = this.findViewById(android.R.id.content);

		lastCategory = category;

		// firstLoadApp is true only right after loadXML got a non-empty feed. The rss table is then
		// wiped and refilled once, and the image table too under LAST_RECIPES, the only view whose
		// images are stored again below. An offline start leaves the cached rows untouched.
		if (firstLoadApp) {
			// drop all old news, and the old images when new ones are stored
			db.deleteAllEntriesFromTable("rss");
			if (category.equals("LAST_RECIPES")) {
				db.deleteAllEntriesFromTable("image");
			}

			// add to db only the items of the recipe categories
			for (int i = 0; i < allRSSItems.size(); i++) {
				String ItemCategory = allRSSItems.get(i).getCategory();
				if (ItemCategory.equals("Primi") || ItemCategory.equals("Secondi") || ItemCategory.equals("Contorni") || ItemCategory.equals("Dolci")
						|| ItemCategory.equals("Piatto Unico") || ItemCategory.equals("Video") || ItemCategory.equals("Dolci")) {
					db.addRSS(allRSSItems.get(i));
				}
			}
		}

		for (int i = 0; i < allRSSItems.size(); i++) {
			String ItemCategory = allRSSItems.get(i).getCategory();

			// An item matches on its exact category, or under LAST_RECIPES or Preferiti when it
			// belongs to any recipe category. For example, a Dolci item matches Dolci,
			// LAST_RECIPES and Preferiti.
			if (category.equals(ItemCategory) || (category.equals("LAST_RECIPES") && (ItemCategory.equals("Primi") || ItemCategory.equals("Secondi") || ItemCategory.equals("Contorni") || ItemCategory.equals("Dolci")
					|| ItemCategory.equals("Piatto Unico") || ItemCategory.equals("Video") || ItemCategory.equals("Dolci"))) ||
					(category.equals("Preferiti") && (ItemCategory.equals("Primi") || ItemCategory.equals("Secondi") || ItemCategory.equals("Contorni") || ItemCategory.equals("Dolci")
							|| ItemCategory.equals("Piatto Unico") || ItemCategory.equals("Video") || ItemCategory.equals("Dolci")))) {

				if (category.equals("LAST_RECIPES")) {
					countLastRecipes++;
				}

				// With eight matching items under LAST_RECIPES, the counter runs from 1 to 8, and
				// only the first five pass. Under Preferiti, an item also needs its favourite
				// flag.
				if (countLastRecipes <= 5 && (!category.equals("Preferiti") || allRSSItems.get(i).isfavoriteLike())) {
					allRSSItems.get(i).setImageBitmap(view, mOnClickListener);
					RSSItems.add(allRSSItems.get(i)); //now array has proper elements -> category and preferred

					if (firstLoadApp && category.equals("LAST_RECIPES") && allRSSItems.get(i).getBitmap()!=null ) {
						// save images of LAST_RECIPES items only
						db.addImage(allRSSItems.get(i).getImg(), db.getBytes(allRSSItems.get(i).getBitmap()));
					}

					// After an offline start, a row without an image takes its stored bitmap,
					// looked up by the item's img key.
					if (!firstLoadApp && allRSSItems.get(i).getBitmap() == null) {
						Bitmap bm = db.getImageFromTableWithName(allRSSItems.get(i).getImg());
						if (bm != null) {
							allRSSItems.get(i).setBitmap(bm);
						}
					}
				}
			}
		}

		// Every category view is sorted by title except LAST_RECIPES, which keeps the order in
		// which allRSSItems holds the items. String.compareTo is case-sensitive, so "Zuppa" sorts
		// before "arancini".
		if (!category.equals("LAST_RECIPES")) {
		Collections.sort(RSSItems, new Comparator<RSSItem>() {
				@Override
				public int compare(RSSItem r1, RSSItem r2) {
					return r1.getTitle().compareTo(r2.getTitle());
				}

			});
		}

		// Cleared so that later drawer picks do not wipe and refill the tables again.
		firstLoadApp = false;
	}

	/**
	 * Called from onPostExecute on the UI thread. It builds a new adapter over the current
	 * RSSItems every time, so any earlier filter on the old adapter is dropped.
	 */
	public void showXMLPosts() {

		mSearchView = findViewById(R.id.search_view);

		rssListView = findViewById(R.id.rssListView);
		// The list's own text filter is off. Typed queries reach the adapter through
		// onQueryTextChange instead.
		rssListView.setTextFilterEnabled(false);
		adapter = new CustomAdapter(this, R.layout.list_item, RSSItems);
		rssListView.setAdapter(adapter);
		filter = adapter.getFilter();

		setupSearchView();

	}

	private void setupSearchView() {

		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(true);

	}

	/**
	 * Filters the rows on every change of the query text, through CustomAdapter.filter.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
		return true;
	}

	/**
	 * Returning false leaves a submitted query to the SearchView's default handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * The image view's label-for value must hold the row's index in RSSItems.
	 */
	public void setListFooterImage(View v) {
		ImageView imgRecipe = v.findViewById(R.id.imgRecipe);
		int index = imgRecipe.getLabelFor();
		showPost(index);
	}

	/**
	 * The tag must hold the drawable id now shown, as an Integer. A tag of likeoff turns into
	 * likeon and saves the title as a favourite; any other tag turns into likeoff and removes it.
	 */
	public void setListFooterImageLike(View v) {
		ImageView imgLike = v.findViewById(R.id.imgLike);
		int index = imgLike.getLabelFor();
		Integer resource = (Integer) imgLike.getTag();

		boolean mode;
		if (R.drawable.likeoff == resource) {
			imgLike.setImageResource(R.drawable.likeon);
			imgLike.setTag(Integer.valueOf(R.drawable.likeon));
			mode = true;
		} else {
			imgLike.setImageResource(R.drawable.likeoff);
			imgLike.setTag(Integer.valueOf(R.drawable.likeoff));
			mode = false;
		}

		saveLikePost(index,mode);
	}

	public void setListFooterTitle(View v) {
		TextView TextTitle = v.findViewById(R.id.TextTitle);
		int index = TextTitle.getLabelFor();
		showPost(index);
	}

	/**
	 * Favourites are stored in the database by title. The item's flag is also set, so the next
	 * Preferiti filter sees the change without a reload.
	 */
	public void saveLikePost(int index,boolean mode) {
		if (mode) {
			db.addFavoriteTitle(RSSItems.get(index).getTitle());
		} else {
			db.deleteFavoriteTitle(RSSItems.get(index).getTitle());
		}
		RSSItems.get(index).setFavoriteLike(mode);
	}

	/**
	 * Passes the item's fields to PostActivity as string extras. The img extra is the same key
	 * that the image cache uses.
	 */
	public void showPost(int index) {
		Intent myIntent = new Intent(MainActivity.this, PostActivity.class);
		myIntent.putExtra("title", RSSItems.get(index).getTitle());
		myIntent.putExtra("description", RSSItems.get(index).getDescription());
		myIntent.putExtra("ingredients", RSSItems.get(index).getIngredients());
		myIntent.putExtra("link", RSSItems.get(index).getLink());
		myIntent.putExtra("img", RSSItems.get(index).getImg());
		startActivity(myIntent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}



    /**
     * The message/rfc822 type limits the chooser to mail apps. When no app can take the intent, a
     * toast is shown instead of a crash.
     */
    protected void sendEmail() {

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");

        String[] tos = {getResources().getString(R.string.app_email)};
        email.putExtra(Intent.EXTRA_EMAIL, tos);

        email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n__________________________\n"+ "Inviato da " + getResources().getString(R.string.app_name)+ " App\n"+ "http://recipes-blog.example" +"\n");
        email.putExtra(Intent.EXTRA_SUBJECT, "Messaggio da "+getDeviceName());
        try {
            startActivity(Intent.createChooser(email, "Scegli un programma per l'e-mail.."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Nessun programma e-mail installato", Toast.LENGTH_LONG).show();
        }

    }

/**
 * Shares a plain-text invitation through any app that accepts ACTION_SEND.
 */
protected  void sendInvite() {

    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT, "Scarica Ricette Demo, con tante ricette di cucina! https://play.google.com/store/apps/details?id=next72.letychicche" );
    shareIntent.setType("text/plain");
    startActivity(shareIntent);

}

/**
 * Avoids repeating the maker's name: a model of "Acme X1" with manufacturer "Acme" gives "Acme
 * X1", and a model of "X1" gives "Acme X1" too. The check is case-sensitive.
 */
public String getDeviceName() {
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
	if (model.startsWith(manufacturer)) {
		return model;
	} else {
		return manufacturer + " " + model;
	}
}

	/**
	 * Runs on the calling thread. Entry 1 of the covers list becomes the header background and
	 * entry 0 becomes the profile photo; each falls back to its cached copy when it is missing or
	 * cannot be downloaded. With a single entry, only the photo is downloaded.
	 */
	public void loadCoverPhoto(){

		NavigationView navigationView = findViewById(R.id.nav_view);
		View hView =  navigationView.getHeaderView(0);

        ArrayList<String> covers = RSSItem.getCovers("https://picasaweb.google.com/data/feed/api/user/100000000000000000000");

		// Skipped once a background is held, although the covers list above is still fetched on
		// every call.
		if (background==null) {

			if (covers.size() > 1) {
				background = getImageBitmap(covers.get(1)); //second image as background
			}

			if (background != null) {
				BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), background);
				hView.setBackground(backgroundDrawable);

				// The old cover is replaced by the new background, stored under "cover". The stored
				// profile photo stays for the fallback below.
				db.deleteImageCover("cover");
				db.addImageCover("cover", db.getBytes(background));
			} else {
				background = db.getImageCoverFromTableWithName("cover");
				if (background != null) {
					BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), background);
					hView.setBackground(backgroundDrawable);
				}
			}
		}

		//load photo profile
		if (photo==null) {
			// The profile image lives inside the navigation header, not in the activity layout.
			ImageView imgvw = hView.findViewById(R.id.imageView);

			if (!covers.isEmpty()) {
				photo = getImageBitmap(covers.get(0)); //first image as profile photo
			}

			if (photo!=null) {

				imgvw.setImageBitmap(photo);
				// The old photo row is deleted first, so only one entry stays under the name
				// "photo".
				db.deleteImageCover("photo");
				db.addImageCover("photo", db.getBytes(photo));

			}else{

				photo = db.getImageCoverFromTableWithName("photo");
				if (photo != null) {
					imgvw.setImageBitmap(photo);
				}
			}
		}
	}
    /**
     * Returns null when the connection fails or the data cannot be decoded, and each caller then
     * falls back to the cache.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
        }
        return bm;
    }

	/**
	 * Filters the items already loaded for lastCategory without fetching again, then shows them on
	 * the UI thread.
	 */
	public class TaskRefreshAsincrono extends AsyncTask<Void, Void, Boolean> {


		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			refreshRSSList(lastCategory);

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			showXMLPosts();

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			mRefreshTask = null;
		}
	}

	/**
	 * Full load: fetches or reads the cache, chooses the default category on first use, then
	 * filters.
	 */
	public class TaskAsincrono extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			loadXML();

			// The key is empty only before any category has been set, so a refresh keeps the view
			// the user picked.
			if (lastCategory.isEmpty()) {
				lastCategory = "LAST_RECIPES";
			}

			refreshRSSList(lastCategory);

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			showXMLPosts();

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			mLoadTask = null;
		}
	}


    /**
     * Opens the address in any app that handles view intents for it.
     */
    private void visit_site(String urlSite) {
        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSite));
        startActivity(callIntent);
    }

	// App Indexing API client
	private GoogleApiClient client;
	/**
	 * Describes the main page view. onStart and onStop both build it, so their start and end calls
	 * match.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Main Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	/**
	 * The client connects before the view is reported as started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		// The view is reported as ended before the client disconnects.
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}
}
