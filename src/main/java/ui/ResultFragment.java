/*
 * Shows a quiz score as a single centred text view built in code. newInstance packs the questions
 * and a count into the arguments, and onCreateView counts the correct answers among the first
 * count questions.
 */
package ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.StringIds;

import com.bravolor.mainmodel.helper.training.QuestionItem;

import java.util.ArrayList;

/** The results of a quiz: right and wrong answers among the questions asked. */
public class ResultFragment extends Fragment {

    public static ResultFragment newInstance(ArrayList<QuestionItem> items, int count) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("question_items", items);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<QuestionItem> items = getArguments().getParcelableArrayList("question_items");
        // Clamps the count to the list size, and a null list gives 0. Example: count 10 with 7
        // items considers 7; if 5 are correct, the summary shows 5 right and 2 wrong.
        int count = Math.min(getArguments().getInt("count"), items == null ? 0 : items.size());
        int right = 0;
        for (int i = 0; i < count; i++) {
            if (items.get(i).isCorrect()) right++;
        }
        TextView summary = new TextView(getContext());
        summary.setGravity(Gravity.CENTER);
        summary.setTextSize(20);
        // Wrong answers are the considered questions that are not correct; items beyond count are
        // left out.
        summary.setText(getString(StringIds.quizSummary, right, count - right));
        return summary;
    }
}
