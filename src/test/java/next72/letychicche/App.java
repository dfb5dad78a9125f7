package next72.letychicche;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: launch MainActivity as the launcher does, wait for its loads, read its screen. */
class App {

    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitForList(activity, null);
        return activity;
    }

    /** Runs the main looper until a load shows a list other than the one given. */
    static void waitForList(MainActivity activity, ListAdapter shown) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.rssListView != null && activity.rssListView.getAdapter() != shown) {
                return;
            }
        }
        fail("no list was shown");
    }

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (RSSItem item : activity.RSSItems) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** The text of the snackbar on the screen, or null. */
    static String snackbar(MainActivity activity) {
        TextView text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
