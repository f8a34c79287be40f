/*
 * Runs a flashcard session: builds a list of cards from a Set, shows each card in a child fragment
 * inside a frame, and records viewed, known and unknown flags as the user steps forward. The list
 * comes from the fragment arguments, from saved state, or from a database query chosen by the
 * set's mode and kind. The current index and the finished flag drive the screen: showCard picks a
 * card or the summary from them, updateButtons switches the panels, and updateProgress redraws the
 * counter and bar. Once the index passes the last card, the summary appears and the result buttons
 * unlock after a short countdown. Retrying builds a new fragment with the same items, reset.
 */
package com.bravolor.mainmodel.helper.training;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import app.backup.BasePage;
import app.backup.BookmarkFragment;
import app.ui.FinishedFragment;
import app.ui.QuizFragment;
import app.res.IdRes;
import res.FlipAnimIds;
import app.res.LayoutRes;
import app.res.SlideAnimIds;
import app.res.StringIds;
import app.speech.SpeechCallback;
import app.speech.SpeechPlayer;
import app.speech.SpeechPlayer.Language;
import app.speech.SpeechState;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;

import java.util.ArrayList;
import java.util.List;

public class TrainingFragment extends BookmarkFragment implements View.OnClickListener,SpeechCallback{
    /**
     * Moves forward only through the pre-increment in the next methods; reaching items.size()
     * means the summary is due.
     */
    private int currentIndex=0;
    private boolean finished=false;
    /**
     * Set when the summary is shown and cleared by the next updateButtons, which uses it to start
     * the countdown once.
     */
    private boolean onSummary=false;
    ArrayList<FlashcardItem> items;
    Set set;
    FrameLayout container;
    View frontPanel, backPanel, resultPanel;
    View flipButton, nextButton, markKnownButton, markUnknownButton;
    ImageView speakButton;
    TextView progressText;
    View progressBar;
    TextView titleText;
    View tryAgainButton, tryOthersButton;
    DictionaryDatabase database;
    SpeechPlayer speechPlayer;


    /**
     * Order matters: finished must be true before showCard so it takes the summary branch and sets
     * onSummary. updateButtons must follow so it sees onSummary and starts the unlock countdown.
     * Speech is stopped first so audio does not outlive the card.
     */
    private void finishSession() {
       if (speechPlayer!=null && speechPlayer.isSpeaking()) speechPlayer.stop();
        finished = true;
        // finished is set, so this shows the summary
        showCard(currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT,false);
        updateButtons();
        if(items != null)
            Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING, Analytics.AnalyticsAction.FINISH, getContext());
    }

    /**
     * Requires set and database; onCreate assigns both before calling here.
     */
    private void loadFlashcards() {
        if (items != null) {
            return; // already passed in the arguments
        }
        List<Integer> entries = null;
        // Mode 2, or any mode other than 1, leaves entries null, so items stays null.
        if(set.getMode()==2) {
            // nothing is loaded for mode 2
        }
        else if(set.getMode()==1){
            // The set's runtime class must match its kind, since these branches cast to that
            // subclass; any kind other than -1, -3 and -2 is read as a RandomSet.
            if(set.getKind()==-1)
                entries = database.getFavoriteIds(set.offset, set.limit);
            else if(set.getKind()==-3)
                entries = database.getHistoryIds(set.offset,((Set.HistorySet)set).historyCount, set.limit);
            else if(set.getKind()==-2)
                entries = database.getBookmarkItemIds(((Set.BookmarkSet)set).bookmarks,((Set.BookmarkSet)set).offset, set.limit);
            else
                entries= database.getItemIds(((Set.RandomSet)set).offset, ((Set.RandomSet)set).seed, ((Set.RandomSet)set).order);
        }
        // Each id becomes a fresh card with every flag false, in the order the query returned
        // them.
        if (entries != null) {
            items = new ArrayList<>();
            for (Integer i : entries) {
                items.add(new FlashcardItem(i));
            }
        }
    }
    /**
     * No items are stored, so onCreate builds them through loadFlashcards.
     */
    public static TrainingFragment newInstance(Set set) {
        TrainingFragment f = new TrainingFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        f.setArguments(args);
        return f;
    }
    /**
     * Any exception, including a missing fragment manager, is swallowed, so a failed removal
     * leaves the fragment in place without an error.
     */
    private void dismiss(){
        try {
            FragmentManager mng = getFragmentManager();
            FragmentTransaction tran = mng.beginTransaction();
            tran.remove(this);
            tran.commit();
        } catch (Exception e) { }
    }
    /**
     * Supplying items makes loadFlashcards return early, so no database query runs.
     */
    public static TrainingFragment newInstanceWithItems(Set set, ArrayList<FlashcardItem> items) {
        TrainingFragment f = new TrainingFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", set);
        args.putParcelableArrayList("flashcard_items", items);
        f.setArguments(args);
        return f;
    }

    /**
     * Calls onResume2 only when the host activity is a BasePage.
     */
    private void notifyActivityFinished() {
        if(getActivity() != null && getActivity() instanceof BasePage)
            ((BasePage)getActivity()).onResume2();
    }

    /**
     * The new fragment shares this fragment's item list and set, and every item is reset first so
     * the retry starts with clear flags. It replaces whatever is in the host's banner container,
     * under the host's fragment tag.
     */
    private void tryAgain() {
        dismiss(); // remove this fragment from fragment manager
        BasePage tempActivity = (BasePage)getActivity();
        if(items != null) {
            for(FlashcardItem item : items)
                item.reset();
        }
        TrainingFragment fragment= newInstanceWithItems(set, items);
        try {
            FragmentManager mng = getFragmentManager();
            FragmentTransaction tran = mng.beginTransaction();
            tran.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutLeft);
            tran.replace(tempActivity.getBannerContainer().getId(),fragment , tempActivity.getFragmentTag());
            tran.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING, Analytics.AnalyticsAction.TRY_AGAIN, getContext());
    }

    private void tryOtherSets() {
        dismiss();
        Analytics.logEvent(Analytics.AnalyticsScreen.TRAINING, Analytics.AnalyticsAction.TRY_OTHERS, getContext());
    }
    private enum AnimationType { FLIP_ANIMATION, SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, SLIDE_ANIMATION_FROM_RIGHT_TO_UP,  SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN,  NO_ANIMATION }
    /**
     * Returns true only when a card was shown and its transaction committed; the summary and a
     * failed transaction both return false. flipCard uses this result to decide whether to mark
     * the back as shown. Requires items to be non-null.
     */
    private boolean showCard( int index, AnimationType type,boolean autoPlayException) {
        boolean shouldAnimate=true;
        Fragment f;
        if (index < items.size() && !finished) {
            // Auto-play reaches the card only when the set is shuffled and the caller allows it;
            // flips pass false.
            boolean autoPlay= set.isShuffled() && autoPlayException;
            // Show current flashcard
            FlashcardItem cd = items.get(index);
            cd.setViewed(true);
            int id = cd.getId();
            boolean backSide=cd.isFlipped();
            // With count 1 the card opens on its flipped side; any other count inverts it.
            // Example: with count 2, an unflipped card gives backSide true.
            if (set.count!=1){
                if (backSide) backSide=false;
                else backSide=true;
            }
           f = QuizFragment.newInstance(id,backSide,autoPlay);
            onSummary=false;
        } else {
            // Show summary
            f = FinishedFragment.newInstance(items, currentIndex);
            // Reaching this branch sets finished even when the caller had not, for example when
            // next runs past the last card.
            finished = true;
            onSummary=true;
            notifyActivityFinished();
            shouldAnimate=false;
        }

        FragmentManager fm = null;
        try {
            fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // NO_ANIMATION matches no branch, so the replace runs without custom animations.
            if(type==AnimationType.FLIP_ANIMATION)
                transaction.setCustomAnimations(FlipAnimIds.flipEnter,FlipAnimIds.flipExit,FlipAnimIds.flipPopEnter,FlipAnimIds.flipPopExit);
            else if(type==AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT)
                transaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutLeft);
            else if(type==AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN)
                transaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutDown);
            else if(type==AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_UP)
                transaction.setCustomAnimations(SlideAnimIds.slideInRight, SlideAnimIds.slideOutUp);

            // Replacing under one tag keeps a single card or summary in the container at a time.
            transaction.replace(container.getId(), f,"flashcard_fragment");
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return shouldAnimate;
    }

    /**
     * When finished, only the result panel is visible; otherwise the current card's backShown flag
     * chooses the front or back panel.
     */
    private void updateButtons() {
        if (finished) {
            frontPanel.setVisibility(View.GONE);
            backPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);

            if(onSummary) {
                tryAgainButton.setEnabled(false);
                tryOthersButton.setEnabled(false);

                // Keeps both result buttons disabled for two seconds. onTick shows whole seconds
                // rounded up: 1999 ms left gives 1999/1000 + 1 = 2.
                new CountDownTimer(2000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        try {
                            if(tryAgainButton != null)
                                ((Button) tryAgainButton).setText(getString(StringIds.tryAgain) + " (" + (millisUntilFinished / 1000 + 1) + ")");
                        } catch (Exception e) { }
                    }
                    // Restores the plain label and re-enables both buttons; the null checks and
                    // the catch cover views that are gone by then.
                    public void onFinish() {
                        try {
                            if(tryAgainButton != null)
                                ((Button) tryAgainButton).setText(StringIds.tryAgain);
                            if(tryAgainButton != null)
                                tryAgainButton.setEnabled(true);
                            if(tryOthersButton != null)
                                tryOthersButton.setEnabled(true);
                        } catch (Exception e) { }
                    }
                }.start();
                // Cleared at once, so later updateButtons calls while finished do not start
                // another countdown.
                onSummary = false;
            }
            return;
        }
        FlashcardItem card = getCurrentItem();
        // A null card means the index is past the end or items is null; the panels are left
        // unchanged.
        if (card == null)
            return;

        resultPanel.setVisibility(View.GONE);
        frontPanel.setVisibility(card.isBackShown() ? View.GONE : View.VISIBLE);
        backPanel.setVisibility(card.isBackShown() ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: 10 items and currentIndex 3 show "4/10" and animate the bar weight to 0.4. Math.min
     * keeps the text at 10/10 once the index passes the last card.
     */
    private void updateProgress() {
        int current = Math.min(currentIndex + 1, items.size());
        String proo = current + "/" + items.size();
        progressText.setText(proo);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
        float currentWeight = lp.weight;
        float newWeight = (float) (currentIndex + 1) / items.size();
        // Starts from the weight currently in the layout params, so each update continues from
        // wherever the bar is.
        ValueAnimator anim = ValueAnimator.ofFloat(currentWeight, newWeight);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
                slp.weight = (float)animation.getAnimatedValue();
                progressBar.requestLayout();
            }
        });
        anim.start();
    }

    /**
     * Returns false on every path. Under Espresso it dismisses with no dialog, and a finished
     * session dismisses at once. Otherwise a confirmation dialog runs finishSession on yes and
     * does nothing on no.
     */
    @Override
    public boolean shouldShowOptions() {
        if (Settings.isEspressoRunning()) {
            dismiss();
            return false;
        }
        if(finished)
            dismiss();
        else {
            new AlertDialog.Builder(getContext())
                    .setMessage(StringIds.finishConfirm)
                    .setCancelable(true)
                    .setPositiveButton(
                            android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    finishSession();
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(
                            android.R.string.no, null
                    )
                    .show();
        }
        return false;
    }

    @Override
    public void onLanguageResult(int languageWarningStatus, String language) {
        String msg="";
        // Only LANG_NOT_SUPPORTED shows a toast; other statuses are ignored.
        if (languageWarningStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
            String titleLang="";
            // Compares against the part of the second-language TTS code before the first '-', so
            // "en-GB" is compared as "en". Any language that does not match is reported with the
            // first language's title.
            if(language.equals(Settings.getSecondLanguageTts(getActivity()).split("-")[0]))
                titleLang = Settings.getSecondLanguageTitle(getActivity());
            else // otherwise it is the first language
                titleLang = Settings.getFirstLanguageTitle(getActivity());
            msg = getActivity().getResources().getString(StringIds.languageNotAvailable,titleLang);
            Toast.makeText(getContext(), msg,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * language 0 selects the first language, and any other value the second. Speech is skipped
     * when the settings or the player report that language unavailable. Otherwise current speech
     * stops first, and blank text returns after that stop without speaking.
     */
    public void speak(String storedText, int language) {
        if (speechPlayer==null) return;
        Language lang;
        if (language==0) lang = Language.FIRST_LANG;
        else lang = Language.SECOND_LANG;

        if (lang==Language.FIRST_LANG && (!Settings.isTtsFirstLangSupported(getActivity()) || !speechPlayer.isFirstAvailable(getContext())))
            return;
        if (lang==Language.SECOND_LANG && (!Settings.isTtsSecondLangSupported(getActivity())  || !speechPlayer.isSecondAvailable(getContext())) )
            return;

        if (speechPlayer==null) return;
        if (speechPlayer.isSpeaking()) speechPlayer.stop();
        if (storedText.trim().isEmpty()){
            return;
        }
        speechPlayer.speak(lang,storedText,getActivity());
    }



@Override
public void onFinished(boolean playing, String source) {
}
public void onTextReady(String text) {
}
public void onLanguageChanged(String language, int languageId) {
}
    /**
     * Toggles flipped first so showCard picks the new side. backShown becomes true only when
     * showCard reports a shown card, and it stays true after later flips.
     */
    public void flipCard() {
        FlashcardItem item=  getCurrentItem();
        if (item==null) return;
        item.flip();
        if (showCard(currentIndex, AnimationType.FLIP_ANIMATION,false)) {
            item.setBackShown(true);
        }
        updateButtons();

    }

    /**
     * Returns null instead of throwing when items is null or currentIndex is out of range, such as
     * after the last card.
     */
    public FlashcardItem getCurrentItem(){
        FlashcardItem fcItem=null;
        try { fcItem  = items.get(currentIndex);

        } catch (Exception e) {  }
        return fcItem;

    }
    /**
     * Unlike nextCard, returns without advancing when there is no current card.
     */
    public void nextUnknown() {
        // Mark item as unknown and go next
        FlashcardItem fcItem= getCurrentItem();
        if (fcItem==null) return;
        fcItem.markUnknown();
        showCard(++currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN,true);
        updateButtons();
        updateProgress();
    }
    /**
     * Advances even without a current card and leaves the known flag unchanged; moving past the
     * last index shows the summary.
     */
    public void nextCard() {
        // Skip and go next
        showCard(++currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT,true);
        updateButtons();
        updateProgress();
    }
    public void markKnownAndNext() {
        FlashcardItem fcItem= getCurrentItem();
        if (fcItem==null) return;
        // Mark item as known and next
        fcItem.markKnown();
        // Known cards slide out upward, unknown ones downward, and skipped ones to the left.
        showCard(++currentIndex, AnimationType.SLIDE_ANIMATION_FROM_RIGHT_TO_UP,true);
        updateButtons();
        updateProgress();
    }
    /**
     * Hands the current card's id to the host's openItem; the cast requires the host to be a
     * BasePage.
     */
    public void bookmarkCard() {
        FlashcardItem fcItem= getCurrentItem();
        if (fcItem==null) return;
        BasePage activity = (BasePage)getActivity();
        if (activity != null) activity.openItem(fcItem.getId());
    }
        public void onStatus(String status) {
    }

    @Override
    public void onError(String error) {
      showMessage(error);
    }
        public void showMessage(String message) {
    }

    // Handle all clicks
    public void onClick(View v) {

        // Matches by view id, so each view that has this listener needs a distinct id.
        if (v.getId() == flipButton.getId()) {
            onFlipClick();

        } else if (v.getId() == nextButton.getId()) {
            nextCard();
        } else if (v.getId() == markKnownButton.getId()) {
            markKnownAndNext();
        } else if (v.getId() == markUnknownButton.getId()) {
            // Not known and next
            nextUnknown();
        } else if (v.getId() == speakButton.getId()) {
            // A click on speakButton opens the current item through bookmarkCard.
            bookmarkCard();

        } else if (v.getId() == tryAgainButton.getId()) {
            tryAgain();
        } else if (v.getId() == tryOthersButton.getId()) {
            tryOtherSets();
        }
    }

    /**
     * Arguments are read before saved state, and restoreItems then replaces any list taken from
     * the arguments. The database is fetched before loadFlashcards, which needs it, and
     * super.onCreate runs after this setup.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
       if (getArguments() != null) {
           set = getArguments().getParcelable("set");
           items = getArguments().getParcelableArrayList("flashcard_items");
        }
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current_index", 0);
            finished = savedInstanceState.getBoolean("finished", false);
        }
        database=DictionaryDatabase.getInstance(getContext(),null);
        // Load data only if not restored from saved state
        if (savedInstanceState == null) {
            loadFlashcards();
        } else {
            restoreItems(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // The speech player exists only when TTS is supported; every speech call checks it for
        // null.
        if (Settings.isTtsSupported(getActivity())){
            speechPlayer=SpeechPlayer.getInstance(Settings.getFirstLanguageTts(getActivity()),Settings.getSecondLanguageTts(getActivity()),this);
            SpeechState.state = SpeechState.State.STOP;
        }
    }


    /**
     * Portrait orientation uses the alternate layout. The first card is shown only on a fresh
     * start; after a restore, only the panels and progress are re-synced from the restored index
     * and flags.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (Settings.getScreenOrientation(getContext())== Configuration.ORIENTATION_PORTRAIT){
            view = inflater.inflate(LayoutRes.trainingLayoutAlt, null);
        }
        else view = inflater.inflate(LayoutRes.trainingLayout, null);
        titleText=(TextView)view.findViewById(IdRes.titleText);
        frontPanel=view.findViewById(IdRes.frontPanel);
        backPanel=view.findViewById(IdRes.backPanel);
        resultPanel=view.findViewById(IdRes.resultPanel);
        flipButton=view.findViewById(IdRes.flipButton);
        nextButton=view.findViewById(IdRes.nextButton);
        markKnownButton=view.findViewById(IdRes.markKnownButton);
        markUnknownButton=view.findViewById(IdRes.markUnknownButton);
        speakButton=(ImageView) view.findViewById(IdRes.speakButton);

        tryAgainButton=view.findViewById(IdRes.tryAgainButton);
        tryOthersButton=view.findViewById(IdRes.tryOthersButton);
        progressText = (TextView)view.findViewById(IdRes.progressText);
        progressBar=view.findViewById(IdRes.progressBar);


        flipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        markKnownButton.setOnClickListener(this);
        markUnknownButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        tryOthersButton.setOnClickListener(this);
        this.container=(FrameLayout)view.findViewById(IdRes.container);
        // Needs set from the arguments, read in onCreate.
        titleText.setText(set.getName());
        // Initially show first card
        if (savedInstanceState == null) {
            showCard(currentIndex, AnimationType.NO_ANIMATION,true);
        }
        updateButtons();
        updateProgress();
        // Registers this fragment as the player's listener again on each view creation.
        if (speechPlayer!=null) speechPlayer.setListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
       // Stops speech so audio does not continue after the fragment is destroyed.
       if (speechPlayer!=null)speechPlayer.stop();
        super.onDestroy();
    }

    @Override
    public int getTabId() {
        return 0;
    }

    /**
     * Saves the index, finished and the item list so a restore can rebuild the session with its
     * flags; onSummary is not saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_index", currentIndex);
        outState.putBoolean("finished", finished);
        if (items != null) {
            outState.putParcelableArrayList("flashcard_items", items);
        }

    }

    public void stopSpeech() {
        if (speechPlayer==null) return;
        if (speechPlayer.isSpeaking()) speechPlayer.stop();
    }

    public void onFlipClick() {
        flipCard();
    }

    /**
     * Takes the list from saved state; it is null when no list was saved.
     */
    private void restoreItems(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        items = savedInstanceState.getParcelableArrayList("flashcard_items");
    }
    @Override
    public void onStart() {
        super.onStart();
    }

}
