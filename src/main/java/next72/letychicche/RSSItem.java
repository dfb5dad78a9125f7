/*
 * Holds one recipe post from the blog feed and fetches the data that fills such posts.
 * getALLRSSItems first counts posts with countItemInBlog, which reads the sitemap and, for a
 * sitemap index, adds up countItemInSitemap for each listed sitemap. It then requests the feed
 * sized by that count, keeps items in the known recipe categories and marks favourites by looking
 * up their titles in the DatabaseHandler. The seven-argument constructor also splits the
 * description's HTML into ingredients and recipe info. Network failures show a Snackbar whose
 * retry action runs the caller's listener, and images are fetched lazily and cached in the item.
 */
package next72.letychicche;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RSSItem {
    /**
     * ingredients and infoRecipes are derived from description by the seven-argument constructor,
     * or set directly through setIngredients.
     */
    private String title, img, description, infoRecipes,ingredients;
    private Date date;
    private String link;
    /**
     * Cache for the downloaded image; null means it has not been fetched yet or the last fetch
     * failed.
     */
    private Bitmap imgBitmap = null;
    private String category;
    private boolean favoriteLike;

    public RSSItem() {
    }

    public RSSItem(String title, String img, String description, Date pubDate, String link, String category, boolean favoriteLike) {
        this.title = title;
        this.img = img;
        this.description = description;
        this.date = pubDate;
        this.link = link;
        this.category = category;
        this.favoriteLike = favoriteLike;
        // Runs after description is stored, and description must not be null here because the
        // parser calls isEmpty on it.
        retrieveIngredientsAndInfoRecipes(description);
    }

    public boolean isfavoriteLike(){
        return  favoriteLike;
    }

    public void setFavoriteLike(boolean mode){
        this.favoriteLike = mode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getBitmap() {
        return imgBitmap;
    }

    public void setBitmap(Bitmap bm) {
        this.imgBitmap = bm;
    }

    public String getInforecipe() {
        return infoRecipes;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getPubDate() {
        return date;
    }

    public void setPubDate(Date pubDate) {
        this.date = pubDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        // hh gives the hour on a 12-hour clock, and the pattern has no AM/PM marker; getPubDate
        // must not be null.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm - MM/dd/yy");
        return getTitle() + "   ( " + sdf.format(getPubDate())+ " )";
    }

    /**
     * Does network and XML work on the calling thread, so it belongs off the UI thread. It returns
     * the number of url entries in the sitemap. A non-OK response gives 0 with no message, while
     * any exception gives 0 and shows the retry Snackbar.
     */
    public static int countItemInBlog(final View view,final View.OnClickListener listener, String siteMapUrl) {
        int countRet = 0;
        try {
            URL url = new URL(siteMapUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                Element element = document.getDocumentElement();
                NodeList nodeList = element.getElementsByTagName("url");
                countRet = nodeList.getLength();
                // A sitemap index lists sub-sitemaps instead of urls: sum their counts
                if (countRet==0)
                {
                    NodeList nodeList_sm = element.getElementsByTagName("sitemap");
                    for (int i = 0; i < nodeList_sm.getLength(); i++) {
                        Element entry = (Element) nodeList_sm.item(i);
                        // The first loc child of each sitemap entry holds that sitemap's address.
                        // Each sub-sitemap is fetched in turn, and one that fails adds 0 and shows
                        // its own Snackbar.
                        Element _locE = ((Element) entry.getElementsByTagName("loc").item(0));
                        String _link = _locE.getFirstChild().getNodeValue();
                        countRet += countItemInSitemap(view,listener,_link);
                    }
                }
            }
        } catch (Exception e) {
            Snackbar.make(view, "Nessuna connessione", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Riprova", listener).setActionTextColor(Color.RED).show();
        }
        return countRet;
    }


    /**
     * Same fetch and parse as countItemInBlog but without the sitemap-index step, so a nested
     * index counts as 0.
     */
    public static int countItemInSitemap(final View view,final View.OnClickListener listener, String sitemapURL) {
        int countRet = 0;
        try {
            URL url = new URL(sitemapURL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                Element element = document.getDocumentElement();
                NodeList nodeList = element.getElementsByTagName("url");
                countRet = nodeList.getLength();
            }
        } catch (Exception e) {
            Snackbar.make(view, "Nessuna connessione", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Riprova", listener).setActionTextColor(Color.RED).show();
        }
        return countRet;
    }

    public static ArrayList<RSSItem> getALLRSSItems(final View view,final View.OnClickListener listener, String RSSurl,String siteMapUrl,DatabaseHandler dbase) {
        ArrayList<RSSItem> rssItems = new ArrayList<>();
        // Opened before any network work and closed at the end on both success and failure, since
        // every exception inside the try is caught.
        SQLiteDatabase dbsql = dbase.getWritableDatabase();
        int totalItem = countItemInBlog(view,listener,siteMapUrl);
        try {
            // The post count is appended directly to RSSurl, so RSSurl must end where a number
            // belongs; if counting failed, the feed is requested with 0.
            URL url = new URL(RSSurl + totalItem);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                Element element = document.getDocumentElement();
                NodeList nodeList = element.getElementsByTagName("item");
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element entry = (Element) nodeList.item(i);
                        Element _categoryE = ((Element) entry.getElementsByTagName("category").item(0));
                        // A missing category becomes "", which none of the names below match, so
                        // such items are dropped.
                        String _category = _categoryE == null ? "" : _categoryE.getFirstChild().getNodeValue();

                        Element _titleE = ((Element) entry.getElementsByTagName("title").item(0));
                        Element _descriptionE = ((Element) entry.getElementsByTagName("description").item(0));
                        Element _pubDateE = ((Element) entry.getElementsByTagName("pubDate").item(0));
                        Element _linkE = ((Element) entry.getElementsByTagName("link").item(0));
                        NodeList nodes = entry.getElementsByTagName("media:thumbnail");
                                Element elm = (Element)nodes.item(0);
                        // A missing thumbnail gives an empty image URL rather than null.
                        String _img = elm == null ? "" : elm.getAttribute("url");
                        // Only items in these category names are kept, and any other item is
                        // skipped without an error.
                        if (_category.equals("Primi") || _category.equals("Secondi") || _category.equals("Contorni") || _category.equals("Dolci") || _category.equals("Piatto Unico") || _category.equals("Video") || _category.equals("Dolci")) {
                            String _title = _titleE.getFirstChild().getNodeValue();
                            String _description = _descriptionE.getFirstChild().getNodeValue();
                                // Date(String) parses the pubDate text; text it cannot parse
                                // throws IllegalArgumentException, which reaches the catch and
                                // empties the whole list.
                                Date _pubDate = new Date(_pubDateE.getFirstChild().getNodeValue());
                            String _link = _linkE.getFirstChild().getNodeValue();
                            // The favourite flag comes from a title lookup in the open database,
                            // so posts with equal titles get the same flag.
                            boolean isFavorite = dbase.isFavoriteTitle(dbsql,_title);
                            RSSItem rssItem = new RSSItem(_title, _img, _description, _pubDate, _link, _category,isFavorite);
                            rssItems.add(rssItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A feed that fails part way gives no items, so the caller shows the cached ones
            rssItems.clear();
            Snackbar.make(view, "Nessuna connessione", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Riprova", listener).setActionTextColor(Color.RED).show();
        }
        dbsql.close();
        return rssItems;
    }

        public static String retrieveIMG(String sourceHTML){
        String src="";
        // Captures what follows the first "img", optional spaces, "=" and an optional quote, up to
        // the next space or quote: for img = "a.jpg" the result is a.jpg. With no match the method
        // returns "".
        Pattern p = Pattern.compile("img\\s*=\\s*([\"'])?([^ \"']*)");
        Matcher m = p.matcher(sourceHTML);
        if (m.find()) {
            src = m.group(2);
        }
        return src;
    }

    public void setImageBitmap(final View view,final View.OnClickListener listener) {
        // Fetches at most once per item while it succeeds; a failed fetch leaves imgBitmap null,
        // so the next call tries again.
        if (imgBitmap==null)
        {
            imgBitmap = getImageBitmap(view,listener,img);
        }
    }

    private Bitmap getImageBitmap(final View view,final View.OnClickListener listener, String url) {
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            // decodeStream returns null for data it cannot decode, and that null is returned
            // without a Snackbar; only an IOException triggers the message.
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Snackbar.make(view, "Nessuna connessione", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Riprova", listener).setActionTextColor(Color.RED).show();
        }
        return bm;
    }

    // The first <ul> list holds the ingredients, the second the recipe info
    private void retrieveIngredientsAndInfoRecipes(String codeHTML){
        // Both start as "", so a description with no lists yields empty strings and never null.
        ingredients = "";
        infoRecipes = "";
        if (!codeHTML.isEmpty())
        {
            int startTag = codeHTML.indexOf("<ul");
            int endTag = codeHTML.indexOf("</ul>", startTag);
            // startTag >= 0 is needed because indexOf with a start of -1 searches from 0 and could
            // still find a </ul>. startTag < endTag also rejects a missing </ul>, which gives -1.
            if (startTag >= 0 && startTag < endTag){
                // The substring keeps the opening <ul...> tag but stops before </ul>. For
                // "<p>x</p><ul><li>a</li></ul><ul><li>b</li></ul>", the first <ul> is at 8 and its
                // </ul> at 22, giving "<ul><li>a</li>". The next search starts at 22 and finds
                // <ul> at 27 and </ul> at 41, so infoRecipes becomes "<ul><li>b</li>".
                ingredients = codeHTML.substring(startTag,endTag);
                startTag = codeHTML.indexOf("<ul",endTag);
                endTag = codeHTML.indexOf("</ul>", startTag);
                if (startTag >= 0 && startTag < endTag){
                    infoRecipes = codeHTML.substring(startTag,endTag);
                }
            }
        }
    }

    /**
     * Reads a media feed of entry elements and returns two URLs: at index 0 the thumbnail of the
     * entry titled "Profile Photos", at index 1 the content URL of the one titled "Scrapbook
     * Photos". The loop stops once both are found, and one that is never found stays "". The list
     * is empty when there are no entries or any step throws, and such failures show no message.
     */
    public static ArrayList<String> getCovers(String RSSurl) {
        ArrayList<String> Cover = new ArrayList<>();
        try {
            URL url = new URL(RSSurl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);
                Element element = document.getDocumentElement();
                NodeList nodeList = element.getElementsByTagName("entry");
                String PhotoFace = "";
                String PhotoCover = "";
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element entry = (Element) nodeList.item(i);
                        NodeList nodes = entry.getElementsByTagName("media:group");
                        Element elm = (Element)nodes.item(0);
                        Element _thumbnailE = ((Element) elm.getElementsByTagName("media:thumbnail").item(0));
                        Element _contentE = ((Element) elm.getElementsByTagName("media:content").item(0));
                        Element _typeE = ((Element) elm.getElementsByTagName("media:title").item(0));
                        String _type = _typeE.getFirstChild().getNodeValue();
                        String _url = "";
                        if (_type.equals("Profile Photos")){
                            _url = _thumbnailE.getAttribute("url");
                        }
                        if (_type.equals("Scrapbook Photos")){
                            _url = _contentE.getAttribute("url");
                        }
                        if (_type.equals("Profile Photos")){PhotoFace = _url;}
                        if (_type.equals("Scrapbook Photos")){PhotoCover = _url;}
                        if (!PhotoFace.isEmpty() && !PhotoCover.isEmpty())
                            break;
                    }
                    Cover.add(0,PhotoFace);
                    Cover.add(1,PhotoCover);
                }
            }
        } catch (Exception e) {
        }
        return Cover;
    }

}
