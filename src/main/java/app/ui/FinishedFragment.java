/*
 * Shows a one-line summary after a flashcard run: how many of the first count cards were marked
 * known and how many were not. newInstance packs the cards and the count into the arguments.
 * onCreateView reads them back and builds a centred TextView in code, with no layout file.
 */
package app.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.StringIds;

import com.bravolor.mainmodel.helper.training.FlashcardItem;

import java.util.ArrayList;

/** The summary of a flashcard run: how many of the cards shown were known and how many were not. */
public class FinishedFragment extends Fragment {

    public static FinishedFragment newInstance(ArrayList<FlashcardItem> items, int count) {
        FinishedFragment fragment = new FinishedFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("flashcard_items", items);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<FlashcardItem> items = getArguments().getParcelableArrayList("flashcard_items");
        // count is capped by the list size, so the loop cannot index past the end, and a missing
        // list shows 0 and 0. For example, count 12 with 10 items of which 7 are known shows 7 and
        // 3.
        int count = Math.min(getArguments().getInt("count"), items == null ? 0 : items.size());
        int known = 0;
        for (int i = 0; i < count; i++) {
            if (items.get(i).isKnown()) known++;
        }
        TextView summary = new TextView(getContext());
        summary.setGravity(Gravity.CENTER);
        summary.setTextSize(20);
        summary.setText(getString(StringIds.flashcardSummary, known, count - known));
        return summary;
    }
}
