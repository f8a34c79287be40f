/*
 * Routes app start to the next screen and acts on data attached to the launching intent. For the
 * Separated app type it hosts a DownloadFragment, and the next activity starts when that fragment
 * reports finished while this activity is not paused, or on a later resume once
 * DownloadFragment.done is set. For the Single app type it opens MainActivity at once if the
 * default unit's database file is present, or DictionaryListActivity if not. Each launch forwards
 * the original intent extras, and a push payload's type extra may first open a link, the store
 * page or Helper.handlePushData.
 */
package com.bravolor.mainmodel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.backup.LanguageManager;
import app.backup.LocaleContextWrapper;
import app.res.IdRes;
import app.res.LayoutRes;
import app.seeding.GlobalState;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashScreenActivity extends AppCompatActivity implements DownloadFragment.FinishListener {
    FirebaseCrashlytics crashlytics;
    /**
     * Activity to start once the splash is done; the Single branch switches it to
     * DictionaryListActivity when the default database is missing.
     */
    public Class targetActivity = MainActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalState.setEnabled(false);
        crashlytics = FirebaseCrashlytics.getInstance();

        Settings.applyTheme(Settings.isNightMode(getApplicationContext()), this);
        setContentView(LayoutRes.activitySplashScreen);
        currentActivity = this;

        if (Settings.getAppType(this) == Settings.AppType.Separated) {
            targetActivity = MainActivity.class;

            FrameLayout fragmentContainer = (FrameLayout) findViewById(IdRes.splashContainer);
            // The fragment is looked up by tag, so a recreated activity reuses the restored
            // DownloadFragment and only reattaches itself as listener instead of adding a second
            // copy.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("Sd");
            if (fragment == null) {
                DownloadFragment downloadFragment = DownloadFragment.newInstance();
                downloadFragment.listener = this;
                getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), downloadFragment, "Sd").commit();
            } else {
                ((DownloadFragment) fragment).listener = this;
            }
        }

        // Runs before the Single-branch redirect below, so any push action is started ahead of the
        // next screen.
        handleLaunchIntent();
        noOp();

        if (Settings.getAppType(this) == Settings.AppType.Single) {
            AppUnit defaultUnit = DictionaryConfiguration.getDefaultAppUnit(this);
            // A blank uid, or a missing database file for it, sends the user to the dictionary
            // list; otherwise the cache is cleared and the configuration initialised before
            // MainActivity opens with FLAG_ACTIVITY_CLEAR_TOP and the recreate_activity extra.
            if (defaultUnit.getUid().trim().isEmpty() || !AppUnitUtils.isDatabaseFileAvailable(defaultUnit.getUid(), this)) {
                targetActivity = DictionaryListActivity.class;
                Intent mainIntent = new Intent(SplashScreenActivity.this, targetActivity);
                if (getIntent().getExtras() != null)
                    mainIntent.putExtras(getIntent().getExtras());
                SplashScreenActivity.this.startActivity(mainIntent);
                currentActivity.finish();
            } else {
                Settings.clearCache();

                DictionaryConfiguration.init(this, defaultUnit);
                Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("recreate_activity", true);

                if (getIntent().getExtras() != null)
                    mainIntent.putExtras(getIntent().getExtras());
                SplashScreenActivity.this.startActivity(mainIntent);
                currentActivity.finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Covers a download that finished while the activity was paused, when onFinished skipped the
     * launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (DownloadFragment.done) {
            Intent mainIntent = new Intent(SplashScreenActivity.this, targetActivity);
            if (getIntent().getExtras() != null)
                mainIntent.putExtras(getIntent().getExtras());
            SplashScreenActivity.this.startActivity(mainIntent);
            currentActivity.finish();
        }
    }

    private void noOp() {
    }

    /**
     * Static, so every instance shares it; onFinished reads it so it does not start the next
     * screen while paused.
     */
    static boolean paused;

    /**
     * Requests the messaging token only to log the outcome. The type extra then selects the
     * action: 1 opens the URI in data, 3 passes data to Helper.handlePushData, and 2 opens this
     * package's store page; any other value, or a missing extra, does nothing. Activity-not-found
     * errors show a toast instead of crashing.
     */
    private void handleLaunchIntent() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e(logTag, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        Log.w(logTag, "firebase token received");
                    }
                });

        if (getIntent().getExtras() == null)
            return;

        Bundle data = getIntent().getExtras();
        if (!(data.containsKey("type")))
            return;

        String type = data.getString("type");
        if (type == null)
            return;

        if (type.equals("1")) {
            if (data.containsKey("data")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("data"))));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashScreenActivity.this, "No application can handle this request."
                            , Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        } else if (type.equals("3")) {
            if (data.containsKey("data")) {
                String text = data.getString("data");
                Helper.handlePushData(text, this);
            }
        } else if (type.equals("2")) {
            try {
                String appPackageName = getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(SplashScreenActivity.this, "No application can handle this request."
                        , Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the language list and wraps the base context with the current language before the
     * activity uses it, so its resources resolve in that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        LanguageManager.loadLanguages(newBase);
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, LanguageManager.getCurrentLanguage(newBase)));
    }


    @Override
    public void onFinished() {
        if (SplashScreenActivity.paused == false) {
            Intent mainIntent = new Intent(SplashScreenActivity.this, targetActivity);
            if (getIntent().getExtras() != null)
                mainIntent.putExtras(getIntent().getExtras());
            SplashScreenActivity.this.startActivity(mainIntent);
            currentActivity.finish();
        }
    }

    /**
     * Set in onCreate to the latest instance; each launch path finishes the splash through it.
     */
    static Activity currentActivity;
    static String logTag = "morgan";
}
