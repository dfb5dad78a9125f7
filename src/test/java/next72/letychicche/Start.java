package next72.letychicche;

import blogstub.BlogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): starts the stand-in blog unless -Doffline=true, launches MainActivity as a
 * phone's launcher would, waits for its first load and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BlogServer blog = Boolean.getBoolean("offline") ? null : BlogServer.start();
        try {
            MainActivity activity = App.launch();
            System.out.println("Toolbar: " + activity.toolbar.getTitle() + " - " + activity.toolbar.getSubtitle());
            for (String title : App.titles(activity)) {
                System.out.println("  * " + title);
            }
            if (App.snackbar(activity) != null) {
                System.out.println("Snackbar: " + App.snackbar(activity) + " [" + App.snackbarAction(activity).getText() + "]");
            }
        } finally {
            if (blog != null) {
                blog.stop();
            }
        }
    }
}
