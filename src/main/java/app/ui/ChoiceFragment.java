/*
 * Shows one multiple-choice question. onCreate loads the quiz item by id, turns its stored bytes
 * into text and fetches other items to serve as wrong answers. onCreateView masks the answer word
 * in that text, inserts the correct choice at a random position and binds the list to a
 * RecyclerView. Taps travel from ChoiceAdapter rows through ChoiceListener into onAnswerSelected
 * and onItemSelected, which call the parent QuizFragment to score, speak or advance. The answered
 * flag is shared by all of these and survives recreation through the saved state. It switches rows
 * from their slide-in entry to showing the result.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.DictionaryItem;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.training.QuizFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import cipher.TextCipher;

public class ChoiceFragment extends Fragment implements View.OnClickListener {

    private DictionaryDatabase repository;
    private DictionaryItem item;

    /**
     * Holds the other dictionary items offered as wrong answers; it is null until onCreate runs.
     */
    private List<DictionaryItem> items;
    /**
     * Holds the distractors plus the correct choice at a random position; it is built in
     * onCreateView, and both tap handlers read it by index.
     */
    private List<Choice> choices;

    private int itemId;

    /**
     * Set on the first answer tap; after that, rows are drawn as results and further taps go to
     * the advance branch of onAnswerSelected.
     */
    private boolean answered = false;

    TextView questionText;
    RecyclerView choiceList;

    /**
     * Only the item id goes into the arguments; the "answered" key that onCreate reads is never
     * set here, so it reads as false.
     */
    public static ChoiceFragment newInstance(int itemId) {
        ChoiceFragment fragment = new ChoiceFragment();
        Bundle args = new Bundle();
        args.putInt("id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the speak button: it speaks the tapped choice's text in the language given by the
     * question item's level. Positions outside the list, such as NO_POSITION (-1) from a detached
     * row, are ignored.
     */
    private void onItemSelected(int selectedIndex) {
        if (choices != null && choices.size() > 0 && selectedIndex > -1 && selectedIndex < choices.size()) {
            if (getParentFragment() != null) {
                ((QuizFragment) getParentFragment())
                        .speak(choices.get(selectedIndex).text, item.level);
            }
        }
    }

    /**
     * Handles answer taps: the first call marks the question answered and reports whether the
     * tapped choice was correct, and every later call only tries to advance.
     */
    private void onAnswerSelected(int selectedIndex) {
        if (answered) {
            // In auto-next mode later taps are ignored here; otherwise a second tap asks the
            // parent for the next question.
            if (getParentFragment() != null && !((QuizFragment) getParentFragment()).isAutoNext()) {
                ((QuizFragment) getParentFragment()).nextQuestion();
            }
            return;
        }
        // The flag is set before the range check, so even an out-of-range tap uses up the answer.
        answered = true;
        if (choices != null && choices.size() > 0 && selectedIndex > -1 && selectedIndex < choices.size()) {
            if (getParentFragment() != null) {
                ((QuizFragment) getParentFragment())
                        .onAnswered(choices.get(selectedIndex).correct);
            }
        }
        if (getParentFragment() != null && !((QuizFragment) getParentFragment()).isAutoNext()) {
            // The hint toast appears only while the Settings flag is unset, and the flag is set
            // right after the toast is shown.
            if (!Settings.isQuizHintShown(getContext())) {
                Toast.makeText(getContext(),
                        getString(StringIds.quizHint), Toast.LENGTH_LONG).show();
                Settings.setQuizHintShown(getContext());

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            itemId = getArguments().getInt("id");
            answered = getArguments().getBoolean("answered");
        }
        // A saved state overrides the arguments, so an answered question stays answered after
        // recreation; the earlier value is the fallback if the key is missing.
        if (savedInstanceState != null) {
            answered = savedInstanceState.getBoolean("answered", answered);
        }
        repository = DictionaryDatabase.getInstance(getContext(), null);
        item = repository.getItem(itemId, false, false);

        // Fetches 5 items, restricted to the question's level when two languages are supported and
        // the item exists, and otherwise passes -1. The next statement then drops the question
        // item if it came back, or else the fifth entry, so exactly 5 results shrink to 4
        // distractors and the correct answer is added separately.
        items = repository.getItemsList(5,
                Settings.isTwoLanguageSupported(getContext()) && item != null ? item.level : -1, null);
        // the right choice is added below
        if (!items.remove(item) && items.size() > 4) items.remove(4);

        if (item != null) {
            String itemText = "";
            // Stored bytes are decompressed only when the compressor setting is on and the item is
            // neither pinned nor hidden; other items are read as raw bytes in the platform default
            // charset. A failed decompression is logged to Crashlytics and leaves the text empty.
            if (Settings.isCompressorSupported(getActivity()) && !item.pinned && !item.hiddenFlag) {
                try {
                    itemText = Helper.decompress(item.rawData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                itemText = new String(item.rawData);
            }
            TextCipher textCipher = new TextCipher(getActivity());
            // Blank text skips decryption, which is keyed by the item name, so an item whose body
            // failed to decompress ends up with empty text.
            if (!itemText.trim().isEmpty()) {
                itemText = textCipher.decrypt(item.name, itemText);
            }
            item.text = itemText;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // The orientation comes from the stored setting, not the current Configuration, when
        // choosing between the two layouts.
        if (Settings.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(LayoutRes.fragmentChoicePortrait, null);
        } else {
            rootView = inflater.inflate(LayoutRes.fragmentChoice, null);
        }
        questionText = rootView.findViewById(IdRes.bodyText);
        choiceList = rootView.findViewById(IdRes.choiceList);
        LinearLayoutManager layoutMan = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        choiceList.setLayoutManager(layoutMan);

        // Without an item, the question text is hidden and no adapter is set, so the list stays
        // empty and choices stays null.
        if (item != null) {
            String questionTextStr = "";
            // In category mode an italic category header goes in front of the text, and it passes
            // through the same masking as the body.
            if (Settings.isCategoryModeEnabled(getContext())) {
                if (item.category != null) {
                    questionTextStr = "<i>" + item.category.name + "</i><br><br>";
                }
            }

            questionTextStr += item.text;

            // Hide every word of the description that spells the answer itself
            try {
                int matchIndex1 = questionTextStr.indexOf("\u0301");

                // Splits the text on spaces after turning tabs, line breaks, <br> and U+2003 into
                // spaces. "a href" and "font color" are joined with underscores so that a tag such
                // as <a href='x'>word</a> stays one token; they are restored per token below.
                String[] contentTemp = questionTextStr
                        .replace("\t", " ")
                        .replace("\n\r", " ")
                        .replace("\n", " ")
                        .replace("<br>", " ")
                        .replace("\u2003", " ")
                        .replace("a href", "a_href")
                        .replace("font color", "font_color")
                        .replace("  ", " ")
                        .split(" ");
                List<String> matches = new ArrayList<>();
                // A token matches when its HTML-stripped text, with U+0301 marks removed and
                // lower-cased, equals the lower-cased name. For example, with the name "Cat" the
                // token "<b>cat</b>" matches, but "cat," does not, because of the comma.
                for (String temp : contentTemp) {
                    temp = temp.replace("a_href", "a href").replace("font_color", "font color");
                    if (Html.fromHtml(temp).toString()
                            .replace("\u0301", "")
                            .toLowerCase(Locale.ENGLISH)
                            .equals(item.name.toLowerCase(Locale.ENGLISH))) {
                        matches.add(temp);
                    }
                }
                // Each matching token, tags included, is replaced by three red dots wherever it
                // occurs in the full text.
                for (String temp : matches) {
                    questionTextStr = questionTextStr.replace(temp, "<font color='red'>●●●</font>");
                }

                // Removes each bracketed run up to its first closing bracket; for example, "a [x]
                // b [y]" becomes "a  b ".
                questionTextStr = questionTextStr.replaceAll("\\[.*?\\]","");

            } catch (Exception ex) {

            }


            // Names longer than four characters are also masked as plain, case-sensitive
            // substrings. For example, "house" turns "household" into red dots followed by "hold",
            // while "cat" is left to the token match above.
            if (item.name.length() > 4) {
                questionTextStr = questionTextStr.replace(item.name, "<font color='red'>●●●</font>");
            }
            questionText.setText(Html.fromHtml(questionTextStr));
            choices = new ArrayList<>();

            // Each distractor keeps its item id and name and starts out as wrong and not picked.
            if (items != null && items.size() > 0) {
                for (DictionaryItem item : items) {
                    choices.add(new Choice(item.id, item.name));
                }
            }
            int start = 0;
            int end = choices.size();
            // nextInt(end - start + 1) yields 0 to size inclusive, which covers every valid insert
            // position; with four distractors the correct choice lands at 0 to 4 among five rows.
            int index = new Random().nextInt(end - start + 1) + start;

            // Under Espresso the correct choice always goes to position 3, which needs at least
            // three distractors already in the list.
            if (Settings.isEspressoRunning()) {
                index = 3;
            }

            // The correct choice carries the question item's own id and name, and it is the only
            // one built with correct set to true.
            choices.add(index, new Choice(item.id, item.name, true));

            ChoiceAdapter choicesAdapter = new ChoiceAdapter(choices, getContext(),
                    new ChoiceListener() {

                        // Speak buttons show only when TTS is supported overall and for the
                        // question item's language: level 0 uses the first-language check, level 1
                        // the second, and any other level gets false. The method also returns
                        // false once the fragment is detached.
                        @Override
                        public boolean isInteractive() {
                            if (getActivity() == null) {
                                return false;
                            }
                            return Settings.isTtsSupported(getActivity()) &&
                                    ((item.level == 0 && Settings.isTtsFirstLangSupported(getActivity())) || item.level == 1 && Settings.isTtsSecondLangSupported(getActivity()));
                        }

                        @Override
                        public void onChoiceClicked(int index) {
                            onAnswerSelected(index);
                        }

                        @Override
                        public void onHintClicked(int index) {
                            onItemSelected(index);
                        }

                        // Lets the adapter read the shared answered flag at bind time and at click
                        // time.
                        @Override
                        public boolean isAnswered() {
                            return answered;
                        }
                    });
            choiceList.setAdapter(choicesAdapter);
        } else {
            questionText.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only answered is saved; distractors and the correct choice's position are drawn again
        // from the database and Random when the fragment is recreated.
        outState.putBoolean("answered", answered);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * One row of the list. index holds the dictionary item id rather than a list position, and
     * picked marks the row the user tapped.
     */
    static class Choice {
        int index;
        String text;
        boolean correct;
        boolean picked;

        public Choice(int index, String text, boolean correct) {
            this.index = index;
            this.text = text;
            this.correct = correct;
            this.picked = false;
        }

        public Choice(int index, String text) {
            this.index = index;
            this.text = text;
            this.correct = false;
            this.picked = false;
        }
    }

    /**
     * Callbacks the adapter uses to reach the fragment: taps are forwarded as adapter positions,
     * and the two queries decide how rows are drawn.
     */
    interface ChoiceListener {

        boolean isInteractive();

        void onChoiceClicked(int index);

        void onHintClicked(int index);

        boolean isAnswered();
    }

    /**
     * Draws each choice with a letter label and a speak button, and slides rows in before an
     * answer or colours them afterwards.
     */
    static class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ChoiceListener listener;
        List<Choice> choices;
        String[] translations;

        public ChoiceAdapter(List<Choice> choices, Context context,
                             ChoiceListener listener) {
            this.choices = choices;
            this.context = context;
            // Holds the row labels from Settings, indexed by row position, so the array needs at
            // least as many entries as there are choices.
            this.translations = Settings.getAlphaList(context);
            this.listener = listener;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(context);

            viewHolder = new ChoiceViewHolder(inflater.inflate(LayoutRes.itemChoice, parent, false));
            // New rows start invisible, and the slide-in animation shows them when it starts.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final Choice choice = choices.get(position);
            final ChoiceViewHolder vh = (ChoiceViewHolder) holder;
            vh.choiceView.setText(Html.fromHtml(choice.text));
            vh.translationView.setText(translations[position]);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read before the tap is forwarded, because the first tap sets answered inside
                    // onChoiceClicked; only that first tap rebinds the list to reveal the results.
                    boolean alreadyAnswered = listener.isAnswered();
                    if (listener != null) {
                        listener.onChoiceClicked(holder.getAdapterPosition());
                    }
                    // Marked after the callback and before the rebind, so a tapped wrong row is
                    // drawn red.
                    choice.picked = true;
                    if (!alreadyAnswered) {
                        notifyDataSetChanged();
                    }
                }
            });

            // Visibility is evaluated on each bind, so it follows the TTS settings whenever rows
            // are rebound.
            vh.hintButton.setVisibility(listener != null && listener.isInteractive() ? View.VISIBLE : View.GONE);

            vh.hintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onHintClicked(holder.getAdapterPosition());
                    }
                }
            });

            // Before an answer, each row slides in from 500 px to the right, with delays staggered
            // by position; for example, row 2 starts after 300 ms and settles 200 ms later.
            if (!listener.isAnswered()) {

                ObjectAnimator anim = ObjectAnimator.ofFloat(vh.itemView, "translationX", 500f, 0f);
                anim.setStartDelay(100 + position * 100);
                anim.setDuration(200);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        vh.itemView.setVisibility(View.VISIBLE);
                    }
                });
                anim.start();
            } else {

                // After an answer the correct row turns green and blinks: alpha goes from 0.5 to 1
                // over 50 ms after a 50 ms offset, reversed and repeated twice, giving three
                // passes in all. A picked wrong row turns red.
                if (choice.correct) {
                    vh.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_light));
                    Animation anim = new AlphaAnimation(0.5f, 1.0f);
                    anim.setDuration(50); //You can manage the blinking time with this parameter
                    anim.setStartOffset(50);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(2);
                    vh.itemView.startAnimation(anim);
                } else if (choice.picked) {
                    vh.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                }
            }
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }
    }

    /**
     * Caches the label, choice text and speak button views of one row layout.
     */
    private static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        public TextView translationView;
        public TextView choiceView;
        public View hintButton;

        public ChoiceViewHolder(View itemView) {
            super(itemView);

            translationView = itemView.findViewById(IdRes.choiceLetter);
            choiceView = itemView.findViewById(IdRes.choiceText);
            hintButton = itemView.findViewById(IdRes.choiceSpeakButton);
        }
    }

}
