/*
 * newInstance stores the title, message and style ids in the arguments, and onCreateDialog builds
 * the whole view in code from them. Each setter keeps its value in a field and also pushes it to
 * the view when that view exists. A value set before the dialog is created is therefore applied
 * when it is built, and a later one updates the dialog live. setCancelAction has to be called
 * before creation, because the Cancel button is added only while building.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a title, a message and a progress bar: a spinner, or with style 1 a horizontal bar with a progress
 * text under it. -1 stands for no title / no message / no style. A cancel action adds a Cancel button.
 */
public class ProgressDialogFragment extends DialogFragment {
    private int max = 100;
    private int progress;
    /**
     * null keeps the text row hidden for the spinner style until setProgressText is called.
     */
    private String progressText;
    /**
     * When set, this takes precedence over the title resource id from the arguments.
     */
    private String titleText;
    private DialogInterface.OnClickListener cancelAction;
    private ProgressBar progressBar;
    private TextView progressTextView;

    public static ProgressDialogFragment newInstance(int title, int message) {
        return newInstance(title, message, -1, false);
    }

    public static ProgressDialogFragment newInstance(int title, int message, boolean cancelable) {
        return newInstance(title, message, -1, cancelable);
    }

    /**
     * Any style but 1 gives the spinner. cancelable goes to DialogFragment.setCancelable, which
     * governs back-press and outside-touch dismissal, separately from the Cancel button.
     */
    public static ProgressDialogFragment newInstance(int title, int message, int style, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("style", style);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /**
     * Does nothing for a null dialog or a null or finishing activity. dismissAllowingStateLoss
     * lets the dismissal go through even after the activity saved its state, where a plain dismiss
     * would throw.
     */
    public static void dismissSafely(ProgressDialogFragment dialog, Activity activity) {
        if (dialog == null || activity == null || activity.isFinishing())
            return;
        dialog.dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean horizontal = args.getInt("style") == 1;
        // Converts 20 dp to pixels. On a density 2.0 screen, (int) (20 * 2.0) gives 40 px on each
        // side.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // Any value other than -1 is passed to setText as a string resource id.
        if (args.getInt("message") != -1) {
            TextView message = new TextView(requireContext());
            message.setText(args.getInt("message"));
            layout.addView(message);
        }
        progressBar = horizontal ? new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(requireContext());
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        layout.addView(progressBar);
        progressTextView = new TextView(requireContext());
        progressTextView.setText(progressText);
        // The horizontal bar always shows its text row. The spinner shows it only if a text was
        // set before building.
        progressTextView.setVisibility(horizontal || progressText != null ? View.VISIBLE : View.GONE);
        layout.addView(progressTextView);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(layout);
        if (titleText != null)
            builder.setTitle(titleText);
        else if (args.getInt("title") != -1)
            builder.setTitle(args.getInt("title"));
        if (cancelAction != null)
            builder.setNegativeButton(android.R.string.cancel, cancelAction);
        return builder.create();
    }

    public void setCancelAction(DialogInterface.OnClickListener cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void setMax(int max) {
        this.max = max;
        // Before the dialog is built, progressBar is null, so only the field changes and
        // onCreateDialog applies it later.
        if (progressBar != null) progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        progressText = text;
        // The text row becomes visible here even for the spinner style and even for a null text.
        if (progressTextView != null) {
            progressTextView.setText(text);
            progressTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleText(String text) {
        titleText = text;
        // Before creation getDialog() is null; titleText is then picked up when building.
        if (getDialog() != null) getDialog().setTitle(text);
    }
}
