/*
 * End-to-end Robolectric tests of the catalogue screen in the Single app type. Each test serves a
 * folder through LocalHttpServer on port 8089, launches the splash screen and follows it to the
 * catalogue list. From there it downloads and opens a unit, refreshes with no server or network,
 * or downloads a truncated unit. AsyncTask work runs inline, and waitFor alternates main-looper
 * idles with real sleeps until a condition holds. reset clears the statics of Manager,
 * DictionaryConfiguration, DictionaryDatabase and Settings before and after each test, so no unit,
 * database or cached setting carries over between tests.
 */
package dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.DictionaryListActivity;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.SplashScreenActivity;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.res.IdRes;
import localserver.LocalHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue of the Single app type (qualifier mcc001), served by the local server at the URL resources' port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class CatalogueTest {
    /**
     * Default folder for the server, relative to the test run's working directory. Its units
     * folder holds the unit downloads, such as en_de.
     */
    private static final File SHIPPED = new File("stubs/localserver/files");
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalHttpServer server;
    /**
     * Set by openCatalogue. Tests use it to read the activity it starts and to click its menu
     * items.
     */
    private DictionaryListActivity activity;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work now runs at once on the calling thread instead of waiting on a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears statics left by an earlier test before the app is launched.
        reset();
        serve(SHIPPED);
    }

    private void serve(File root) throws Exception {
        server = new LocalHttpServer(root, 8089);
        for (int i = 0; ; i++) { // another test run may hold the port for a moment
            try {
                server.start();
                break;
            } catch (java.net.BindException e) {
                // Makes up to 51 attempts 200 ms apart, about 10 s of sleeping in all, and then
                // rethrows the BindException.
                if (i == 50) throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the statics are cleared.
        server.stop();
        reset();
    }

    private static void reset() throws Exception {
        // These are private static fields, so they are reached by reflection; set(null, null)
        // nulls a static field.
        for (String name : new String[]{"instance"}) {
            java.lang.reflect.Field field = Manager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Cleared so that a unit made active in one test is not active in the next.
        java.lang.reflect.Field active = DictionaryConfiguration.class.getDeclaredField("activeAppUnit");
        active.setAccessible(true);
        active.set(null, null);
        // The open database is closed before its reference is dropped, and the active name goes
        // back to the default. The download test relies on that name then changing to en_de.db.
        if (DictionaryDatabase.instance != null) DictionaryDatabase.instance.close();
        DictionaryDatabase.instance = null;
        DictionaryDatabase.activeDatabaseName = DictionaryDatabase.defaultDatabaseName;
        Settings.clearCache();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 300 rounds of idle plus a 20 ms sleep, about 6 s. The final assert fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Launches the app (Single type, nothing installed): the splash goes to the catalogue, which fetches the list. */
    private RecyclerView openCatalogue() throws InterruptedException {
        // setup() takes the splash through create, start and resume. With nothing installed it
        // must start DictionaryListActivity.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DictionaryListActivity.class.getName(), next.getComponent().getClassName());
        // The catalogue is built from the splash's own intent, so it gets the same extras.
        activity = Robolectric.buildActivity(DictionaryListActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(IdRes.recyclerView);
        // The served list holds one unit, so a count of 1 means the fetch has finished.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its row views only in layout, so it is measured and laid out at
        // 480×2000 px before getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private AlertDialog dialog() {
        // Gives the most recent dialog of any kind, so each step relies on the previous one having
        // shown the next dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a unit's row, accepts the policy and picks "Download" in its action list. */
    private void download(RecyclerView list, int row) {
        // The row click first opens the policy dialog, whose positive button leads to the list of
        // actions.
        list.getChildAt(row).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the action dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView actions = dialog().getListView();
        // performItemClick needs the row view, so the adapter builds one for position 1 with no
        // view to reuse; the item id passed is also 1.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
    }

    @Test
    public void aDownloadedUnitIsInstalledAndOpensInTheMainScreen() throws Exception {
        RecyclerView list = openCatalogue();
        // Row labels are numbered from 1 and followed by the unit's name.
        assertEquals("1. English-German", ((TextView) list.getChildAt(0).findViewById(app.res.AppResources.IdRes.indexLabel)).getText().toString());
        download(list, 0);
        // A unit is installed as a database file named after it in the app's database folder.
        File installed = context.getDatabasePath("en_de.db");
        // A finished install is marked by the file existing and the positive button reading
        // "Open".
        waitFor(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE) != null && installed.exists()
                && "Open".contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        // The size is compared with available() of a freshly opened stream of the asset
        // database.db.
        assertEquals(context.getAssets().open("database.db").available(), installed.length());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // "Open" must start MainActivity and finish the catalogue.
        assertTrue(activity.isFinishing());
        // Robolectric only records started activities, so MainActivity is built from the recorded
        // intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the unit must make the installed file the active database.
        assertEquals("en_de.db", DictionaryDatabase.activeDatabaseName);
        ((EditText) main.getCurrentPage().getView().findViewById(IdRes.searchView)).setText("hou");
        // Idling runs the search for "hou", after which "house" must be the first result.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView words = main.getCurrentPage().getView().findViewById(IdRes.resultsList);
        // Laid out like the catalogue list so that its first row exists.
        words.measure(0, 0);
        words.layout(0, 0, 480, 2000);
        assertEquals("house", ((TextView) words.getChildAt(0).findViewById(IdRes.name)).getText().toString());
    }

    @Test
    public void aRefreshWithoutTheServerReportsTheFailure() throws Exception {
        openCatalogue();
        // Stopped after the first fetch, so the refresh meets a closed port.
        server.stop();
        shadowOf(activity).clickMenuItem(IdRes.refreshItem);
        waitFor(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        // With no active network a different toast must show, so the app tells a missing network
        // apart from a failed request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(IdRes.refreshItem);
        waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCorruptZipReportsItsErrorCode() throws Exception {
        // The default server is replaced by one over a temporary copy of its files.
        server.stop();
        File units = new File(Files.createTempDirectory("catalogue").toFile(), "units");
        units.mkdirs();
        // Every unit file is copied, then en_de is overwritten with its first half; for example,
        // 1000 bytes become 500. This cuts off the end of the zip, where its central directory
        // lies.
        for (File file : new File(SHIPPED, "units").listFiles()) Files.copy(file.toPath(), new File(units, file.getName()).toPath());
        byte[] bytes = Files.readAllBytes(new File(SHIPPED, "units/en_de").toPath());
        Files.write(new File(units, "en_de").toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        // The parent holds units, so the new server root has the same layout as SHIPPED.
        serve(units.getParentFile());
        download(openCatalogue(), 0);
        // A failed unpack must show code -1 in the dialog message.
        waitFor(() -> dialog().findViewById(android.R.id.message) != null
                && "An error occurred (Code: -1)".contentEquals(((TextView) dialog().findViewById(android.R.id.message)).getText()));
        // A failed install must leave no database file behind.
        assertTrue(!context.getDatabasePath("en_de.db").exists());
    }
}
