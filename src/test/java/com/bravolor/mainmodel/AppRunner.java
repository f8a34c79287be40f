package com.bravolor.mainmodel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import app.res.StringIds;
import localserver.LocalHttpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: the manifest's launcher activity, then each activity it starts in turn, with
 * the web server stand-in serving stubs/localserver/files. Prints the texts of the screen it ends on and writes
 * target/screen.png. Run: mvn -q test -Dtest=AppRunner (add -Dword=ID to open the word of that id, as a reminder's
 * notification does; -Dtab=ID to tap that tab; -Dqualifiers=mcc001 for the Single app type).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (System.getProperty("qualifiers") != null) {
            // The qualifiers are set before anything reads resources, including the URL below.
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        // The port comes from the app's own apps-list URL, so the app reaches this server; getPort
        // is -1 when the URL names none.
        int port = new URL(RuntimeEnvironment.getApplication().getString(StringIds.appsListDataUrl)).getPort();
        LocalHttpServer server = new LocalHttpServer(new File("stubs/localserver/files"), port);
        server.start();
        try {
            start();
        } finally {
            server.stop();
        }
    }

    private void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Integer.getInteger gives null when the property is missing or not a number.
        if (Integer.getInteger("word") != null) {
            intent.putExtra(MainActivity.EXTRA_ITEM_ID_FROM_ALARM, Integer.getInteger("word").intValue());
        }
        Activity activity = null;
        // Each started activity is built with the intent that started it. The loop ends at the
        // first activity that starts no other.
        while (intent != null) {
            System.out.println("start: " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (Integer.getInteger("tab") != null) {
            ((MainActivity) activity).tabBar.findViewWithTag(Integer.getInteger("tab")).performClick();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view must already have a non-zero size, as createBitmap throws on a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Two seconds of the app's clock and of real time, for the server's answers. */
    private static void settle() throws InterruptedException {
        // 100 rounds of 20 ms: two seconds of looper clock, plus real sleeps that let the server
        // thread answer.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with all their children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
