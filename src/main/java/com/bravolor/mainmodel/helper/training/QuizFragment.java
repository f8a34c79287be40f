/*
 * Runs a quiz over a list of question items, showing one ChoiceFragment per item in a child
 * container and then a ResultFragment once the index passes the last item or the quiz is marked
 * finished. The items come from the fragment arguments on a retry, from the saved state on
 * re-creation, or otherwise from DictionaryDatabase queries chosen by the set's mode and kind. The
 * fields currentIndex and finished decide which child fragment showQuestion builds, and
 * refreshControls and updateProgress follow each move. Answers arrive through onAnswered, which
 * advances after one second when auto-next is on. When text-to-speech is supported, a SpeechPlayer
 * reads text through speak and is stopped on finish and on destroy.
 */
package com.bravolor.mainmodel.helper.training;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.backup.BasePage;
import app.backup.BookmarkFragment;

import app.res.SlideAnimIds;
import res.FlipAnimIds;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;

import app.speech.SpeechCallback;
import app.speech.SpeechPlayer;
import app.speech.SpeechState;

import analytics.Analytics;

import app.ui.ChoiceFragment;
import ui.ResultFragment;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;

import java.util.ArrayList;
import java.util.List;

public class QuizFragment extends BookmarkFragment implements View.OnClickListener, SpeechCallback {
    /**
     * The set to quiz: its mode and kind pick the query in loadQuestions, and its extras supply
     * the auto-next flag.
     */
    Set questionSet;
    /**
     * Null until filled from arguments, saved state or loadQuestions, and stays null when the
     * set's mode matches no query branch.
     */
    ArrayList<QuestionItem> questionItems;
    /**
     * Index of the question on screen; after the last answer it equals questionItems.size(), which
     * showQuestion treats as the end.
     */
    private int currentIndex = 0;
    private boolean finished = false;
    /**
     * True from the moment the ResultFragment is shown until refreshControls starts the button
     * countdown, so the countdown runs once per result.
     */
    private boolean resultPending = false;
    DictionaryDatabase database;
    SpeechPlayer speaker;
    /**
     * Boxed flag assigned only in onCreate, and only when arguments are present.
     */
    Boolean autoNext;

    //widgets
    FrameLayout questionContainer;
    TextView progressText;
    View progressBar;
    View resultContainer;
    View tryAgainButton;
    View tryOthersButton;
    TextView titleText;

    /**
     * Setting finished before showQuestion forces the result branch whatever currentIndex is, so
     * quitting mid-quiz shows the result screen with the questions answered so far.
     */
    private void finishQuiz() {
        if (speaker != null && speaker.isSpeaking()) {
            speaker.stop();
        }
        finished = true;
        showQuestion(currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        refreshControls();
        if (questionItems != null) {
            Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.FINISH, getContext());
        }
    }

    /**
     * Removes this fragment through its manager; any exception is swallowed, so callers carry on
     * even if the removal cannot be made.
     */
    private void dismiss() {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Returns early when items already came from the arguments, so a retry keeps the same
     * questions. Mode 2 leaves ids null. In mode 1, kind -1 reads favorites, -3 history, -2
     * bookmarks, and any other kind a seeded order; each cast relies on the set's concrete class
     * matching its kind.
     */
    private void loadQuestions() {
        if (questionItems != null) {
            return;
        }
        List<Integer> ids = null;
        if (questionSet.getMode() == 2) {

        } else if (questionSet.getMode() == 1) {
            if (questionSet.getKind() == -1) {
                ids = database.getFavoriteIds(questionSet.offset, questionSet.limit);
            } else if (questionSet.getKind() == -3) {
                Set.HistorySet historySet = (Set.HistorySet) questionSet;
                ids = database.getHistoryIds(historySet.offset, historySet.historyCount, historySet.limit);
            } else if (questionSet.getKind() == -2) {
                Set.BookmarkSet bookmarkSet = (Set.BookmarkSet) questionSet;
                ids = database.getBookmarkItemIds(bookmarkSet.bookmarks, bookmarkSet.offset, bookmarkSet.limit);
            } else {
                Set.RandomSet randomSet = (Set.RandomSet) questionSet;
                ids = database.getItemIds(randomSet.offset, randomSet.seed, randomSet.order);
            }
        }

        // Each id becomes a fresh QuestionItem, in the order the database returned them.
        if (ids != null) {
            questionItems = new ArrayList<>();
            for (Integer id : ids) {
                questionItems.add(new QuestionItem(id));
            }
        }
    }

    /**
     * The set is stored under "set", the key onCreate reads back.
     */
    public static QuizFragment newInstance(Set itemSet) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", itemSet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing the items as well lets loadQuestions skip the database, so a retry repeats the same
     * questions in the same order.
     */
    public static QuizFragment newInstanceWithItems(Set set, ArrayList<QuestionItem> questionItems) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        args.putParcelableArrayList("question_items", questionItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTabId() {
        return 0;
    }

    /**
     * Only a BasePage host is told, through onResume2, that the result is showing.
     */
    private void notifyHostOnFinish() {
        if (getActivity() != null && getActivity() instanceof BasePage) {
            ((BasePage) getActivity()).onResume2();
        }
    }
    /**
     * Resets every item in place, then places a new QuizFragment with the same set and items into
     * the host's banner container with a slide animation; failures of that transaction are only
     * printed.
     */
    private void tryAgain() {
        dismiss();
        BasePage parentActivity = (BasePage) getActivity();
        if (questionItems != null) {
            for (QuestionItem item : questionItems) {
                item.reset();
            }
        }
        QuizFragment fragment = QuizFragment.newInstanceWithItems(questionSet, questionItems);
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutLeft);
            fragmentTransaction.replace(parentActivity.getBannerContainer().getId(), fragment,  parentActivity.getFragmentTag()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.TRY_AGAIN, getContext());
    }

    private void tryOtherSets() {
        dismiss();
        Analytics.logEvent(Analytics.AnalyticsScreen.QUIZ, Analytics.AnalyticsAction.TRY_OTHERS, getContext());
    }

    /**
     * Returns true when a question card was shown, and false when the result was shown or the
     * transaction threw. For example, with 5 items, index 5 or finished set to true takes the
     * result branch and calls notifyHostOnFinish. NO_ANIMATION matches no branch, so no custom
     * animation is set.
     */
    private boolean showQuestion(int index, AnimationType animation) {
        boolean result = true;
        Fragment fragment = null;
        if (index < questionItems.size() && !finished) {
            fragment = ChoiceFragment.newInstance(questionItems.get(index).getId());
            resultPending = false;
        } else {
            // The result gets currentIndex rather than index; the callers pass currentIndex
            // itself, so the two agree.
            fragment = ResultFragment.newInstance(questionItems, currentIndex);
            finished = true;
            resultPending = true;
            notifyHostOnFinish();
            result = false;
        }
        try {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (animation == AnimationType.FLIP_ANIMATION) {
                fragmentTransaction.setCustomAnimations(FlipAnimIds.flipEnter, FlipAnimIds.flipExit, FlipAnimIds.flipPopEnter, FlipAnimIds.flipPopExit);
            } else if (animation == AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT) {
                fragmentTransaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutLeft);
            } else if (animation == AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN) {
                fragmentTransaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutDown);
            } else if (animation == AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_UP) {
                fragmentTransaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutUp);
            }
            // replace swaps out whichever card is in the container, under a fixed tag.
            fragmentTransaction.replace(questionContainer.getId(), fragment, "questioncard_fragment").commit();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Once finished, shows the result area; on the first refresh after a result appears, both
     * buttons stay disabled for two seconds. When not finished, it only calls currentItem and
     * drops the returned value.
     */
    private void refreshControls() {
        if (finished) {
            resultContainer.setVisibility(View.VISIBLE);
            if (resultPending) {
                tryAgainButton.setEnabled(false);
                tryOthersButton.setEnabled(false);
                // keep the result buttons disabled for two seconds, showing a countdown
                new CountDownTimer(2_000, 1_000) {
                    @Override
                    public void onFinish() {
                        try {
                            if (tryAgainButton != null) {
                                ((Button) tryAgainButton).setText(StringIds.tryAgain);
                            }
                            if (tryAgainButton != null) {
                                tryAgainButton.setEnabled(true);
                            }
                            if (tryOthersButton != null) {
                                tryOthersButton.setEnabled(true);
                            }
                        } catch (Exception e) {/* void */}
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // getString throws if the fragment is no longer attached when a tick
                        // fires; the catch keeps the timer from crashing in that case.
                        try {
                            if (tryAgainButton != null) {
                                ((Button) tryAgainButton).setText(getString((StringIds.tryAgain)) + " " + "(" + (millisUntilFinished / 1000 + 1) + ")");
                            }
                        } catch (Exception e) {/* void */}
                    }
                }.start();
                resultPending = false;
            }
        } else {
            currentItem();
        }
    }

    /**
     * Any exception, such as a null list or currentIndex equal to the list size after the last
     * answer, yields null.
     */
    public QuestionItem currentItem() {
        try {
            QuestionItem item = questionItems.get(currentIndex);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always returns false. Under Espresso, or once finished, it dismisses right away; otherwise
     * it asks the user to confirm, and "yes" calls finishQuiz, which shows the result rather than
     * leaving.
     */
    @Override
    public boolean shouldShowOptions() {
        if (Settings.isEspressoRunning()) {
            dismiss();
            return false;
        }

        if (finished) {
            dismiss();
            return false;
        }

        new AlertDialog.Builder(getContext())
                .setMessage(StringIds.quitQuizConfirm)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finishQuiz();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.no, null)
                .show();
        return false;
    }

    /**
     * The label is clamped to the size, so with 10 items and currentIndex 10 it reads "10/10". The
     * bar's layout weight animates over 300 ms from its current value to (currentIndex + 1) /
     * size, for example 0.3 at index 2 of 10.
     */
    private void updateProgress() {
        int index = Math.min(currentIndex + 1, questionItems.size());
        progressText.setText(index + "/" + questionItems.size());

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight, (float) (currentIndex + 1) / (float) questionItems.size());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight = (float) animation.getAnimatedValue();
                progressBar.requestLayout();
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSpeechDone(String utteranceId) {
    }

    @Override
    public void onFinished(boolean enabled, String language) {

    }

    /**
     * When the engine rejects a language, the toast names it: if changingLanguage equals the part
     * of the second TTS setting before its first hyphen, the second language title is used,
     * otherwise the first.
     */
    @Override
    public void onLanguageResult(int error, String changingLanguage) {
        if (error == TextToSpeech.LANG_NOT_SUPPORTED) {
            String langStr = ((changingLanguage.equals(Settings.getSecondLanguageTts(getActivity()).split("-")[0]))?Settings.getSecondLanguageTitle(getContext()):Settings.getFirstLanguageTitle(getContext()));
            String msg = getActivity().getResources().getString(StringIds.ttsLanguageChanged, langStr);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pre-increments, so the following item is shown; past the last item showQuestion shows the
     * result.
     */
    public void nextQuestion() {
        showQuestion(++currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
        updateProgress();
        refreshControls();
    }

        public void onTextReady(String text, int which) {
    }

    /**
     * A which of 0 selects the first language, and any other value selects the second. The method
     * returns silently when that language is off in settings or unavailable in the player. Ongoing
     * speech is stopped before the blank-text check, so blank text still cuts off speech.
     */
    public void speak(String text, int which) {
        if (speaker == null) return;
        SpeechPlayer.Language language = (which == 0? SpeechPlayer.Language.FIRST_LANG:SpeechPlayer.Language.SECOND_LANG);

        if (language == SpeechPlayer.Language.FIRST_LANG &&
                (!Settings.isTtsFirstLangSupported(getActivity()) ||
                        !speaker.isFirstAvailable(getContext()))) {
            return;
        }

        if (language == SpeechPlayer.Language.SECOND_LANG &&
                (!Settings.isTtsSecondLangSupported(getActivity()) ||
                        !speaker.isSecondAvailable(getContext()))) {
            return;
        }

        if (speaker == null) return;
        if (speaker.isSpeaking()) {
            speaker.stop();
        }
        if (text.trim().isEmpty()) return;
        speaker.speak(language, text, getActivity());
    }

    /**
     * Records the answer on the current item and clears its skipped mark. With auto-next on, the
     * index moves at once but the card changes one second later, so an answer given within that
     * second is recorded on the next item. Without auto-next, the index stays until nextQuestion
     * is called.
     */
    public void onAnswered(boolean correct) {
        QuestionItem current = currentItem();
        if (current == null) {
            return;
        }
        current.setCorrect(correct);
        current.setSkipped(false);
        if (isAutoNext()) {
            currentIndex++;
            new CountDownTimer(1_000, 1_000) {
                @Override
                public void onFinish() {
                    try {
                        // Exceptions here are ignored, so a failure leaves the current card on
                        // screen.
                        showQuestion(currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
                        updateProgress();
                        refreshControls();
                    } catch (Exception e) {
                        //void
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {}
            }.start();
        }

    }

    public boolean isAutoNext() {
        return autoNext;
    }

    /**
     * Matches the clicked view by id against the two result buttons; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tryAgainButton.getId()) {
            tryAgain();
        } else if (v.getId() == tryOthersButton.getId()) {
            tryOtherSets();
        }
    }

    /**
     * Arguments are read first, then the saved index and finished flag. A fresh start then loads
     * items, skipped when the arguments carried them, while re-creation takes them from the saved
     * state and replaces any from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            questionSet = getArguments().getParcelable("set");
            questionItems = getArguments().getParcelableArrayList("question_items");
            autoNext = questionSet.getExtras().getBoolean("auto_next_question", false);
        }

        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current_index", 0);
            finished = savedInstanceState.getBoolean("finished", false);
        }



        database = DictionaryDatabase.getInstance(getContext(), null);
        if (savedInstanceState == null) {
            loadQuestions();
        } else {
            restoreItems(savedInstanceState);
        }
        super.onCreate(savedInstanceState);


        // The player exists only when TTS is supported; otherwise speak and stopSpeaking return
        // early.
        if (Settings.isTtsSupported(getActivity())) {
            speaker = SpeechPlayer.getInstance(Settings.getFirstLanguageTts(getActivity()), Settings.getSecondLanguageTts(getActivity()), this);
            SpeechState.state = SpeechState.State.STOP;
        }
    }

    /**
     * On re-creation, showQuestion is not called because the child fragment manager restores the
     * previous card itself; controls and progress are refreshed either way.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = inflater.inflate(LayoutRes.fragmentQuiz, null);

        titleText = (TextView) holder.findViewById(IdRes.title);
        resultContainer = holder.findViewById(IdRes.resultContainer);
        tryAgainButton = holder.findViewById(IdRes.tryAgainButton);
        tryOthersButton = holder.findViewById(IdRes.tryOthersButton);
        progressText = (TextView) holder.findViewById(IdRes.progressText);
        progressBar = holder.findViewById(IdRes.progressBar);


        tryAgainButton.setOnClickListener(this);
        tryOthersButton.setOnClickListener(this);

        questionContainer = (FrameLayout) holder.findViewById(IdRes.questionContainer);

        titleText.setText(questionSet.getName());

        if (savedInstanceState == null){

            showQuestion(currentIndex, AnimationType.NO_ANIMATION);

        }

        refreshControls();
        updateProgress();

        if (speaker != null) {
            // Makes this fragment receive the player's callbacks for the view now shown.
            speaker.setListener(this);
        }


        return holder;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops speech so that it does not continue after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (speaker != null) {
            speaker.stop();
        }
        super.onDestroy();
    }

    /**
     * Saves the index, the finished flag and the items; resultPending is not saved, so the button
     * countdown does not run again after re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_index", currentIndex);
        outState.putBoolean("finished", finished);
        if (questionItems != null) {
            outState.putParcelableArrayList("flashcard_items", questionItems);
        }
    }

    public void stopSpeaking() {
        if (speaker == null) {
            return;
        }
        if (speaker.isSpeaking()) {
            speaker.stop();
        }
    }

    @Override
    public void onError(String message) {
        showError(message);
    }

    /**
     * Reads the key written in onSaveInstanceState; if the key is absent, the items become null.
     */
    private void restoreItems(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        questionItems = savedInstanceState.getParcelableArrayList("flashcard_items");
    }

        public void showError(String message) {

    }

    /**
     * FLIP_ANIMATION also sets pop animations, while the slide types set only enter and exit ids.
     */
    private enum AnimationType {
        FLIP_ANIMATION,
        SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, SLIDE_ANIMATION_FROM_RIGHT_TO_UP, SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN, NO_ANIMATION
    }
}
