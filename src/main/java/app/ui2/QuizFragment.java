/*
 * Shows a menu of cards, each of which opens a training setup dialog, for a fixed set or for a new
 * one. Each card click logs its own analytics event and then a shared OPEN event.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.backup.BookmarkFragment;
import com.bravolor.mainmodel.R;

import analytics.Analytics;

import com.bravolor.mainmodel.helper.training.Set;
import com.bravolor.mainmodel.helper.training.TrainingSetupDialog;

public class QuizFragment extends BookmarkFragment implements View.OnClickListener {

    @Override
    public int getTabId() {
        // The tab id reported to the BookmarkFragment base class.
        return 12;
    }

    @Override
    public String getTitle() {
        return getString(R.string.page_quiz);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when isActive() already reports true, so the options menu is enabled only
        // while that flag is unset.
        if (isActive()) {
            return;
        }
        setActive(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_card_view, container, false);

        // This fragment handles clicks for all five cards in onClick.
        view.findViewById(R.id.mistakes_card_itm).setOnClickListener(this);
        view.findViewById(R.id.bookmarks_card_itm).setOnClickListener(this);
        view.findViewById(R.id.history_card_itm).setOnClickListener(this);
        view.findViewById(R.id.random_card_itm).setOnClickListener(this);
        view.findViewById(R.id.add_new_list).setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu_training, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each card maps to one Set type, or to the new-set dialog, and logs a matching event.
        if (v.getId() == R.id.mistakes_card_itm) {
            showSetDialog(new Set.FavoriteSet());

            // Log event
            Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.FAVORITE,getContext());
        } else if (v.getId() == R.id.bookmarks_card_itm) {
            showSetDialog(new Set.BookmarkSet());

            // Log event
            Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.BOOKMARK,getContext());
        } else if (v.getId() == R.id.history_card_itm) {
            showSetDialog(new Set.HistorySet());

            // Log event
            Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.HISTORY,getContext());
        } else if (v.getId() == R.id.random_card_itm) {
            showSetDialog(new Set.RandomSet());

            // Log event
            Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.RANDOM,getContext());
        } else if (v.getId() == R.id.add_new_list) {
            showNewSetDialog();

            // Log event
            Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.NEW,getContext());
        }

        // Log event
        Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.OPEN,getContext());
    }

    private void showSetDialog(Set set) {
        // Exceptions from creating or showing the dialog are swallowed, so a failed show leaves
        // the screen unchanged.
        try {
            TrainingSetupDialog dialog = TrainingSetupDialog.newInstanceWithSet(1, 2, set);
            dialog.show(getFragmentManager(), "set_manager");
        } catch (Exception ignored) {
        }
    }

    private void showNewSetDialog() {
        // Show dialog fragment
        try {
            // Creates a dialog with no preset Set; failures are ignored in the same way as in
            // showSetDialog.
            TrainingSetupDialog dialog = TrainingSetupDialog.newInstance(2, 2);
            dialog.show(getFragmentManager(), "set_manager");
        } catch (Exception ignored) {
        }
    }
}
