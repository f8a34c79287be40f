/*
 * Runs the main screen against a local HTTP server that serves stub files, and checks the app list
 * and its language filter. Before each test the AppStore singleton is cleared so nothing loaded
 * earlier is reused. The test waits for the store's refresh to end before it opens the tab, since
 * the counts depend on the served data.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.store.AppStore;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.TestDatabase;

import localserver.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        TestDatabase.open(RuntimeEnvironment.getApplication());
        // Clears the private static instance by reflection, so a store and its data from an
        // earlier test in the same process is not reused.
        Field instance = AppStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new LocalHttpServer(new File("stubs/localserver/files"), 8089);
        // the port is the resource's; another test run on this machine may hold it for a while
        for (int i = 0; ; i++) {
            // Only a BindException is retried. With i running from 0 to 600, start is tried 601
            // times with 100 ms sleeps between, about a minute, before the last exception is
            // rethrown.
            try {
                server.start();
                break;
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestDatabase.resetStatics();
    }

    @Test
    public void listsTheServedAppsAndFiltersByLanguage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 300 times at 10 ms, about 3 s. Each round idles the main looper so that
        // work posted there runs. The loop never fails on its own; the asserts below catch a
        // refresh that has not finished.
        for (int i = 0; i < 300 && AppStore.getInstance(activity).refreshing; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        activity.selectTab(7);
        RecyclerView list = activity.findViewById(IdRes.recyclerView);
        TextView title = activity.findViewById(IdRes.languageFilterText);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("All languages (3)", title.getText().toString());

        // the languages: all, English, French, German, Spanish
        activity.findViewById(IdRes.languageFilterButton).performClick();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, languages.getAdapter().getCount());
        // Position 3 of the five choices is German in the order above. The list drops from 3 apps
        // to 2, and the label ends with the language and its count.
        languages.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(title.getText().toString().endsWith("German (2)"));
    }
}
