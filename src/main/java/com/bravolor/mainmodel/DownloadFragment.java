/*
 * Shows the progress of the dictionary database copy and reports when the database is ready.
 * DictionaryDatabase drives it through the listener methods: onCopyStarted sets up the bar and the
 * total size, onCopyProgress and onStatusText update the display, onCopyFinished and
 * onDatabaseOpened schedule notifyFinished, and onError shows a dialog that closes the activity.
 * Progress values live in static fields. When DictionaryDatabase.isCopying is true, a newly built
 * view restores the display from them and does not call DictionaryDatabase.getInstance. The
 * FinishListener is called after a delay that follows the opening of the database.
 */
package com.bravolor.mainmodel;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import analytics.Analytics;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;

import mainres.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import mainres.StringRes;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DownloadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadFragment extends Fragment implements DictionaryDatabase.DatabaseListener {


    /**
     * These are static so the values outlive a single view; onCreateView reads them back through
     * the getters when a copy is already running.
     */
    public static int progressPercent;    //from 0 to 100
    public static int maxProgress;
    public static String htmlMessage;
    public static String percentValue;
    public static String progressText;
    public static long totalBytes;
    public static String totalSizeText;
    public static boolean done;
    static Activity activity;
    /**
     * Milliseconds before notifyFinished runs. onCopyFinished lowers it to 50, or to 0 under
     * Espresso, and because the field is static the lowered value stays for later instances in the
     * same process.
     */
    private static int completionDelay = 1200;
    static TextView percentText;
    static TextView sizeText;
    static ProgressBar progressBar;
    LinearLayout headerLayout;
    LinearLayout progressLayout;
    TextView titleText;
    TextView messageText;
    TextView footerText;
    /**
     * Reset to false in onCreateView; notifyFinished skips the listener while it is true.
     */
    boolean dismissed;
    public FinishListener listener;

    public DownloadFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is called only when the fragment is not dismissed and a listener is set, but
     * done becomes true either way.
     */
    private void notifyFinished() {
        if (!dismissed && listener != null)
            listener.onFinished();
        done = true;
    }

    @Override
    public void onCopyFinished() {
        // A finished copy waits only briefly before finishing, compared with the initial 1200 ms.
        completionDelay = 50;
        if(Settings.isEspressoRunning()){
            completionDelay = 0;
        }
        onDatabaseOpened();
    }

    @Override
    public void onCopyStarted(long totalSize, int maxBytes) {
        progressLayout.setVisibility(View.VISIBLE);
        maxProgress = maxBytes;
        totalBytes = totalSize;

        progressBar.setMax(maxBytes);
        percentText.setText("0%");
        // onCopyProgress uses the same formatting. Example: a totalSize of 2048 gives 2048 / 1023
        // ≈ 2.002; times 100 and truncated that is 200, shown as 2.0 kb. Values of 1000 or more
        // are divided by 1023 again and kept to one decimal.
        float mb = totalSize / 1023f;
        if (mb < 1000)
            totalSizeText = ((int) (mb * 100)) / 100f + " kb";
        else
            totalSizeText = ((int) ((mb / 1023f) * 10)) / 10f + " mb";
    }

    @Override
    public void onStatusText(String statusText) {
        // Kept in htmlMessage so a recreated view can show it again; the text is parsed as HTML.
        htmlMessage = statusText;
        messageText.setText(Html.fromHtml(statusText));
    }

    @Override
    public void onCopyProgress(long percent, long fileBytes) {

        float mb = fileBytes / 1023f;
        // This local shadows the static TextView sizeText, which is why the view is reached
        // through this.sizeText below.
        String sizeText;
        if (mb < 1000)
            sizeText = ((int) (mb * 100)) / 100f + " kb";
        else
            sizeText = ((int) ((mb / 1023f) * 10)) / 10f + " mb";
        percentValue = ((int) percent) + "%";
        // Example: 512 bytes copied of 2048 gives "0.5 kb / 2.0 kb".
        progressText = sizeText + " / " + totalSizeText;
        progressPercent = (int) percent;
        percentText.setText(percentValue);
        sizeText = progressText;
        this.sizeText.setText(sizeText);
        progressBar.setProgress(progressPercent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment, and with it its listener, across
        // configuration changes of the activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragment_download, container, false);
        activity = getActivity();
        dismissed = false;
        done = false;
        headerLayout = root.findViewById(IdRes.header_layout);
        progressLayout = root.findViewById(IdRes.progress_layout);
        progressBar = root.findViewById(IdRes.progress_bar);
        titleText = root.findViewById(IdRes.title_text);
        messageText = root.findViewById(IdRes.message_text);
        percentText = root.findViewById(IdRes.percent_text);
        sizeText = root.findViewById(IdRes.size_text);
        footerText = root.findViewById(IdRes.footer_text);

        Drawable progressDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.progress_drawable, null);
        progressBar.setProgressDrawable(progressDrawable);
        headerLayout.setBackgroundColor(Settings.getPrimaryColor(getActivity()));

        // On Lollipop and later the status bar takes the secondary color; the window must draw
        // system bar backgrounds and drop translucency for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Settings.getSecondaryColor(getActivity()));
        }

        //free space check.
        getActivity().getFilesDir();
        String dbSizeText = getResources().getString(StringRes.database_size);
        // The database_size string must hold a whole number, or parseLong throws. Three times that
        // size is compared with the free storage, and a shortfall is only logged; the code below
        // runs either way.
        long dbFileSize = Long.parseLong(dbSizeText) * 3;
        if (dbFileSize > Settings.getAvailableStorage()) {

            //there is no free space.
            Analytics.logEvent(Analytics.AnalyticsScreen.ERROR, "no free space", getContext());
        }

        // While a copy is running, the view is rebuilt from the static fields; getInstance below
        // is called only when no copy is running.
        if (DictionaryDatabase.isCopying) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setMax(getMaxProgress());
            messageText.setText(getHtmlMessage());

            percentText.setText(getPercentValue());
            sizeText.setText(getProgressText());
            progressBar.setProgress(getProgressPercent());
        }


        //instance database, if it should be created.
        if (!DictionaryDatabase.isCopying)
            DictionaryDatabase.getInstance(getActivity(), this);

        return root;
    }

    @Override
    public void onError(int errorCode) {
        int message = StringRes.error_unknown;

        // Code 1 maps to the no-free-space message and every other code to the unknown-error
        // message. The event is logged before the context check, so it is logged even when the
        // fragment is detached.
        if (errorCode == 1) {
            message = StringRes.error_no_free_space; //no free space
            Analytics.logEvent(Analytics.AnalyticsScreen.ERROR,"no free space",getContext());
        } else {
            Analytics.logEvent(Analytics.AnalyticsScreen.ERROR,"unknown error",getContext());
        }

        if(getContext() ==  null) return;
        // The dialog cannot be cancelled, so its button, which finishes the activity, is the only
        // way out.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) (dialog, which) -> finishActivity(dialog, which))
                .setCancelable(false).show();
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    private void finishActivity(DialogInterface dialog, int which) {
        // getActivity is null once the fragment is detached, and then nothing happens.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onDatabaseOpened() {
        // A Handler built with no arguments uses the current thread's Looper, so notifyFinished
        // runs on that thread after completionDelay milliseconds.
        new Handler().postDelayed(() -> notifyFinished(),completionDelay);

    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public String getHtmlMessage() {
        return htmlMessage;
    }

    public String getPercentValue() {
        return percentValue;
    }

    public String getProgressText() {
        return progressText;
    }

    public interface FinishListener {
        void onFinished();
    }
}
