/*
 * Shows a full-screen list of the history rows stored for one item key, which is passed in through
 * newInstance. onCreate starts a BackgroundTask whose doInBackground loads the rows into items,
 * while onCreateDialog builds the RecyclerView and the empty view. Either can finish first, so
 * each side attaches the adapter and sets the empty view once the other's part is ready. The OK
 * button only closes the dialog.
 */
package app.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.BasePage;
import app.backup.BookmarkItem;

import app.res.IdRes;
import app.res.LayoutRes;

import analytics.Analytics;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;

import java.util.List;

import tasks.BackgroundTask;

public class HistoryDialog extends DialogFragment implements View.OnClickListener {
    public static String ARG_ITEM_KEY_ID = "item_key_id";

    /**
     * Taken from the arguments; it stays 0 if the fragment was given none.
     */
    int itemKeyId;
    DictionaryDatabase repository;
    RecyclerView recyclerView;
    NoteListAdapter adapter;
    /**
     * Filled by the background task and null until then, which both onPostExecute and
     * onCreateDialog check.
     */
    List<BookmarkItem> items;
    View emptyView;
    BasePage host;

    public static HistoryDialog newInstance(int itemKeyId) {
        HistoryDialog dialogFragment = new HistoryDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ITEM_KEY_ID, itemKeyId);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onClick(View sender) {
        if (sender.getId() == IdRes.okButton) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        repository = DictionaryDatabase.getInstance(getActivity(), null);
        if (getArguments() != null) {
            itemKeyId = getArguments().getInt(ARG_ITEM_KEY_ID);
        }

        new BackgroundTask() {
            // Does nothing once the fragment has no activity. It attaches the adapter only if the
            // view already exists; otherwise onCreateDialog picks the adapter up later.
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (getActivity() != null && items != null) {
                    adapter = new NoteListAdapter(getContext(), items);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }
                    if (emptyView != null) {
                        // The empty placeholder shows only for a zero-length list.
                        emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                }
            }

            protected String doInBackground(String... params) {
                // The returned string is unused; the loaded rows reach onPostExecute through the
                // items field.
                items = repository.getHistoryForItem(itemKeyId);
                return null;
            }
        }.execute("");

        Analytics.logEvent(Analytics.AnalyticsScreen.HISTORY_MANAGER, Analytics.AnalyticsAction.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(LayoutRes.historyDialog, null);
        // The host activity must be a BasePage, or this cast throws ClassCastException.
        host = (BasePage) getActivity();
        recyclerView = (RecyclerView) dialogView.findViewById(IdRes.historyList);
        emptyView = dialogView.findViewById(IdRes.emptyView);

        ImageView emptyIcon = dialogView.findViewById(IdRes.emptyIcon);
        // Tints the empty-state icon with the theme's primary color.
        int themeColor = Settings.getPrimaryColor(getActivity());
        emptyIcon.setColorFilter(themeColor);

        dialogView.findViewById(IdRes.okButton).setOnClickListener(this);

        // Fixed size tells RecyclerView that changes to its items do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Covers the case where loading finished before this view was built.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        if (items != null) {
            emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
