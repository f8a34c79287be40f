/*
 * Plays a list of dictionary entries aloud, one after another, inside a dialog with play/pause,
 * stop, previous, next and a three-step speed control. onCreate loads the entries for the id array
 * in the arguments on a background task and sorts them back into that array's order, and
 * onCreateDialog builds and binds the views. Playback is a chain: speakItem advances currentIndex
 * and hands the text to the shared SpeechPlayer, then each onUtteranceDone callback calls
 * speakItem again after a speed-dependent pause, until the list runs out. Every control reads and
 * resets the same state: the playing and paused flags, currentIndex and the per-language warned
 * flags.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.backup.BasePage;
import app.backup.DictionaryItem;

import app.res.AnimationRes;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;

import analytics.Analytics;
import analytics.Analytics.AnalyticsAction;
import analytics.Analytics.AnalyticsScreen;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;

import tasks.BackgroundTask;

import app.speech.SpeechCallback;
import app.speech.SpeechPlayer;
import app.speech.SpeechPlayer.Language;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TtsDialogFragment extends DialogFragment implements View.OnClickListener, SpeechCallback {
    /**
     * Argument key under which newInstance stores the id array and onCreate reads it back.
     */
    public static String itemKeyId = "item_key_id";
    public String label = "";
    /**
     * Static, so the player is shared across instances; onCreate creates it only when it is null,
     * and onDestroy shuts it down and nulls it, so the next dialog builds a fresh one.
     */
    private static SpeechPlayer speechPlayer;
    /**
     * Filled by the background task started in onCreate and null until that task finishes, which
     * is why skipNext and togglePlayPause return early on null.
     */
    List<DictionaryItem> items;
    Speed speed;
    /**
     * Set to items.size() when the list loads; used as the denominator for both the progress text
     * and the progress bar weight.
     */
    int itemCount;

    @Override
    public void onFinished(boolean isUseSystemTts, String error) {
    }
    String firstLang;
    String secondLang;
    private boolean useSystemVoice;
    /**
     * The two warned flags make the "language unavailable" toast appear at most once per language
     * per run; stopPlayback and onPlaybackFinished clear them.
     */
    private boolean firstLangWarned;
    private boolean paused;
    /**
     * playing is true from the first play until stop or the end of the list; paused only has
     * meaning while playing is true.
     */
    private boolean playing;
    private boolean secondLangWarned;
    ImageView closeButton;

    View playPauseButton;
    ImageView playPauseIcon;

    View prevButton;
    View nextButton;
    View stopButton;
    View speedButton;
    TextView speedLabel;
    TextView subtitleText;
    LinearLayout progressBar;
    TextView progressText;
    View pulseView;
    private ValueAnimator pulseAnimator;

    DictionaryDatabase repository;
    /**
     * Index of the item last spoken or shown, where -1 means before the first item; speakItem
     * increments it before speaking, so starting from -1 speaks item 0.
     */
    int currentIndex;
    int[] itemIds;

    /**
     * Pause inserted between items: 1200 ms for LOW, 50 ms for HIGH, and 600 ms for anything else,
     * including a null speed.
     */
    private long speedDelayMs() {
        if (speed == Speed.LOW) return 1200L;
        if (speed == Speed.HIGH) return 50L;
        return 600L;
    }

    public enum Speed {
        LOW, NORMAL, HIGH
    }

    public static TtsDialogFragment newInstance(int[] ids) {
        TtsDialogFragment f = new TtsDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray(itemKeyId, ids);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeButton.getId()) {
            dismissDialog();
        } else if (view.getId() == playPauseButton.getId()) {
            togglePlayPause();
        } else if (view.getId() == speedButton.getId()) {
            cycleSpeed();
        } else if (view.getId() == stopButton.getId()) {
            stopPlayback();
        } else if (view.getId() == prevButton.getId()) {
            skipPrevious();
        } else if (view.getId() == nextButton.getId()) {
            skipNext();
        }
    }

    /**
     * Cycles LOW to NORMAL to HIGH and back to LOW; a null speed falls into the else branch and
     * becomes LOW. The choice is saved so that onCreateDialog restores it next time. It changes
     * only the gap between items, not the speech rate itself.
     */
    private void cycleSpeed() {
        ((BasePage) getActivity()).onAttachAdWithFlag(null, false);
        if (speed == Speed.LOW) {
            speed = Speed.NORMAL;
        } else if (speed == Speed.NORMAL) {
            speed = Speed.HIGH;
        } else {
            speed = Speed.LOW;
        }
        Settings.saveTtsDialogSpeed(getActivity(), speed);
        updateSpeedLabel();
        Analytics.logEvent(AnalyticsScreen.TTS_PLAYER, AnalyticsAction.SPEED, getContext());
    }

    /**
     * When idle or paused, moves one step forward, capped at the last item, and refreshes the bar
     * and subtitle without speaking. While playing and not on the last item, it stops the current
     * speech and calls speakItem, which increments the index and speaks the next item with no
     * delay. On the last item it only refreshes the progress.
     */
    private void skipNext() {
        if (items == null) return;
        if (!playing || paused) { if (currentIndex < items.size() - 1) currentIndex++; updateProgress(false); updateSubtitle(); }
        else if (currentIndex < items.size() - 1) { if (speechPlayer != null) speechPlayer.stop(); speakItem(false, 0L); }
        else { updateProgress(true); }
    }

    private void togglePlayPause() {
        if (items == null) return;
        // Three states: not started starts playback, paused resumes, and playing pauses. Pausing
        // does not stop the current utterance; it only sets paused, so onUtteranceDone ends the
        // chain once that utterance finishes.
        if (!playing) {
            startPulse();
            playPauseIcon.setImageResource(Drawables.animatedPause);
            ((Animatable) playPauseIcon.getDrawable()).start();
            startPlayback();
            Analytics.logEvent(AnalyticsScreen.TTS_PLAYER, AnalyticsAction.PLAY, getContext());
        } else if (paused) {
            startPulse();
            playPauseIcon.setImageResource(Drawables.animatedPause);
            ((Animatable) playPauseIcon.getDrawable()).start();
            paused = false;
            // speakItem increments first, so resuming speaks the item after currentIndex; for
            // example, pausing while item 3 plays and then resuming speaks item 4.
            speakItem(false, speedDelayMs());
            Analytics.logEvent(AnalyticsScreen.TTS_PLAYER, AnalyticsAction.RESUME, getContext());
        } else {
            stopPulse();
            playPauseIcon.setImageResource(Drawables.animatedPlay);
            ((Animatable) playPauseIcon.getDrawable()).start();
            paused = true;
            Analytics.logEvent(AnalyticsScreen.TTS_PLAYER, AnalyticsAction.PAUSE, getContext());
        }
    }

    private void skipPrevious() {
        // When idle, steps back one but never below -1. While playing, it subtracts two because
        // speakItem adds one back: from index 5 it goes to 3, then item 4 is spoken. From index 0,
        // max(-2, -1) gives -1, so item 0 is spoken again.
        if (!playing || paused) { if (currentIndex > -1) currentIndex = currentIndex - 1; updateProgress(false); updateSubtitle(); }
        else { currentIndex = Math.max(currentIndex - 2, -1); if (speechPlayer != null) speechPlayer.stop(); speakItem(false, 0L); }
        Analytics.logEvent(AnalyticsScreen.TTS_PLAYER, AnalyticsAction.PREVIOUS, getContext());
    }

    /**
     * May be reached off the UI thread through speakItem, so all view and state changes are posted
     * to the UI thread. The index and bar are reset only if playing is still true when the
     * runnable runs.
     */
    private void onPlaybackFinished() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopPulse();
                    if (playing && !paused && playPauseIcon != null) {
                        playPauseIcon.setImageResource(Drawables.animatedPlay);
                        ((Animatable) playPauseIcon.getDrawable()).start();
                    }
                    if (playing) {
                        currentIndex = -1;
                        resetProgress();
                    }
                    paused = false;
                    playing = false;
                    firstLangWarned = false;
                    secondLangWarned = false;
                    if (getContext() != null) {
                        Toast.makeText(getContext(), StringIds.playbackFinished, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void stopPlayback() {
        stopPulse();
        // Swaps the icon back to play only if it currently shows pause, meaning playing and not
        // paused.
        if (playing && !paused && playPauseIcon != null) {
            playPauseIcon.setImageResource(Drawables.animatedPlay);
            ((Animatable) playPauseIcon.getDrawable()).start();
        }
        paused = false;
        playing = false;
        firstLangWarned = false;
        secondLangWarned = false;
        if (speechPlayer != null && speechPlayer.isSpeaking()) {
            speechPlayer.stop();
        }
        // Returning to -1 means the next play starts from the first item.
        currentIndex = -1;
        resetProgress();
        Analytics.logEvent(AnalyticsScreen.TTS_PLAYER, AnalyticsAction.STOP, getContext());
    }

    /**
     * The core step of the chain. When changeIndex is true (only from onUtteranceDone), it sleeps
     * delayMs on the calling thread and then checks the flags again, because a pause or stop may
     * have happened during the sleep. When changeIndex is false, delayMs is not used at all.
     */
    private void speakItem(boolean changeIndex, long delayMs) {
        if (paused || !playing) return;
        if (changeIndex) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (paused || !playing) return;
        }
        currentIndex++;
        // Walking past the last item ends playback instead of speaking.
        if (currentIndex >= items.size()) {
            onPlaybackFinished();
            return;
        }

        DictionaryItem item = items.get(currentIndex);
        // An entry with level 0 is spoken in the first language; any other level uses the second.
        Language language = languageForIndex(item.level);
        final String text = item.name;
        // The text and progress views are updated on the UI thread, because this method can run on
        // other threads.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subtitleText.setText(text);
                updateProgress(true);
            }
        });

        // If the language is unavailable, the item is skipped: a background task calls speakItem
        // again, which advances to the next item, and a toast appears the first time per language.
        if (checkLanguageAvailable(language)) {
            if (speechPlayer != null) {
                speechPlayer.speak(language, text, getContext());
            }
        } else {
            new BackgroundTask() {
                @Override
                protected String doInBackground(String... strings) {
                    speakItem(false, 100L);
                    return null;
                }
            }.execute("");
        }
    }

    /**
     * Sets the text to 0 of itemCount and clears the subtitle, then animates the bar's layout
     * weight down to 0 over 300 ms; it returns early when the weight is already 0.
     */
    private void resetProgress() {
        progressText.setText("0/" + itemCount);
        subtitleText.setText("");
        final float currentWeight = ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight;
        if (currentWeight == 0) {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(currentWeight, 0);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight = (Float) animation.getAnimatedValue();
                // The weight is read by the parent LinearLayout, so a layout pass is requested on
                // the parent for every frame.
                progressBar.getParent().requestLayout();
            }
        });
        anim.start();
    }

    private void startPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.start();
        }
    }

    /**
     * Clamps the start point so that the increment in speakItem lands on a real item. With 5 items
     * and index 4, the index becomes 3 and item 4 is spoken; with one item, size minus 2 is -1, so
     * item 0 is spoken.
     */
    private void startPlayback() {
        playing = true;
        if (currentIndex >= items.size() - 1) {
            currentIndex = items.size() - 2;
        } else if (currentIndex < -1) {
            currentIndex = -1;
        }
        speakItem(false, speedDelayMs());
    }

    /**
     * end() jumps to the final value and fires onAnimationEnd, which restores the pulse view's
     * alpha to 1.
     */
    private void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
    }

    /**
     * The text shows currentIndex + 1 of itemCount. The target weight is that count as a fraction:
     * index 2 of 10 items gives 0.3. The animation is skipped when the bar is already at the
     * target.
     */
    private void updateProgress(final boolean forward) {
        progressText.setText((currentIndex + 1) + "/" + itemCount);
        final float currentWeight = ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight;
        float target = (float) (currentIndex + 1) / itemCount;
        if (currentWeight == target) return;
        ValueAnimator anim = ValueAnimator.ofFloat(currentWeight, target);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames of a forward animation are dropped once playback has stopped, so a step
                // that started during playback does not push the bar back up after resetProgress
                // has emptied it.
                if (forward && !playing) return;
                ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight = (Float) animation.getAnimatedValue();
                progressBar.requestLayout();
            }
        });
        anim.start();
    }

    private void updateSubtitle() {
        // Only updates for an in-range index; at -1 the previous text is left in place.
        if (subtitleText != null && items != null && currentIndex > -1 && currentIndex < items.size()) {
            DictionaryItem item = items.get(currentIndex);
            subtitleText.setText(item.name);
        }
    }

    /**
     * Returns true when the player reports the language available and the settings mark it
     * supported. Otherwise it returns false and shows a language-specific toast, but only on the
     * first failure per language. With a null player it returns false and shows no toast, since
     * showError stays false.
     */
    private boolean checkLanguageAvailable(Language language) {
        String errorMessage = getString(StringIds.ttsUnavailable);
        boolean showError = false;
        if (language == Language.FIRST_LANG && speechPlayer != null) {
            if (!speechPlayer.isFirstAvailable(getContext()) || !Settings.isTtsFirstLangSupported(getActivity())) {
                errorMessage = getString(StringIds.ttsLanguageUnavailable, Settings.getFirstLanguageTitle(getContext()));
                showError = !firstLangWarned;
                firstLangWarned = true;
            } else {
                return true;
            }
        } else if (language == Language.SECOND_LANG && speechPlayer != null) {
            if (!speechPlayer.isSecondAvailable(getContext()) || !Settings.isTtsSecondLangSupported(getActivity())) {
                errorMessage = getString(StringIds.ttsLanguageUnavailable, Settings.getSecondLanguageTitle(getContext()));
                showError = !secondLangWarned;
                secondLangWarned = true;
            } else {
                return true;
            }
        }
        if (showError) {
            final String finalErrorMessage = errorMessage;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), finalErrorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }

    private void updateSpeedLabel() {
        // Maps LOW, HIGH and NORMAL (or null) to the labels 0.5x, 2x and 1x, in line with the
        // delay table in speedDelayMs.
        if (speed == Speed.LOW) {
            speedLabel.setText("0.5x");
        } else if (speed == Speed.HIGH) {
            speedLabel.setText("2x");
        } else {
            speedLabel.setText("1x");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        currentIndex = -1;
        playing = false;
        paused = false;
        firstLangWarned = false;
        secondLangWarned = false;
        repository = DictionaryDatabase.getInstance(getActivity(), null);
        useSystemVoice = Settings.isTwoLanguageSupported(getContext());
        firstLang = Settings.getFirstLanguageTts(getActivity());
        secondLang = Settings.getSecondLanguageTts(getActivity());
        if (speechPlayer == null) {
            speechPlayer = new SpeechPlayer(firstLang, secondLang);
        }
        speechPlayer.setListener(this);

        if (getArguments() != null) {
            itemIds = getArguments().getIntArray(itemKeyId);
        }
        new BackgroundTask() {
            @Override
            protected String doInBackground(String... strings) {
                // The map takes each id to its position in itemIds, and the comparator sorts the
                // loaded items into that order. For ids [7, 3, 9], the items come out as 7, 3, 9
                // whatever order the database returns them in. If an id repeats, its last position
                // wins.
                final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
                for (int i = 0; i < itemIds.length; i++) {
                    map.put(itemIds[i], i);
                }
                items = repository.getItemsByIds(itemIds, false, false);
                Collections.sort(items, new Comparator<DictionaryItem>() {
                    @Override
                    public int compare(DictionaryItem left, DictionaryItem right) {
                        int posLeft = map.get(left.id);
                        int posRight = map.get(right.id);
                        if (posLeft > posRight) {
                            return 1;
                        }
                        if (posLeft < posRight) {
                            return -1;
                        }
                        return 0;
                    }
                });
                itemCount = items.size();
                return null;
            }

            @Override
            protected void onPostExecute(String aVoid) {
                if (progressText != null) {
                    progressText.setText("0/" + items.size());
                }
            }
        }.execute("");
        if (getActivity() != null) {
            ((BasePage) getActivity()).onAttachAdWithFlag(null, false);
        }
        Analytics.logEvent(AnalyticsScreen.TTS_PLAYER, AnalyticsAction.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutRes.ttsDialog, null);
        playPauseButton = view.findViewById(IdRes.playPauseButton);
        playPauseIcon = (ImageView) view.findViewById(IdRes.playPauseIcon);
        stopButton = view.findViewById(IdRes.stopButton);
        nextButton = view.findViewById(IdRes.nextButton);
        prevButton = view.findViewById(IdRes.previousButton);
        speedButton = view.findViewById(IdRes.speedButton);
        speedLabel = (TextView) view.findViewById(IdRes.speedLabel);
        subtitleText = (TextView) view.findViewById(IdRes.subtitleText);
        progressBar = (LinearLayout) view.findViewById(IdRes.progressBar);
        progressText = (TextView) view.findViewById(IdRes.progressText);
        pulseView = view.findViewById(IdRes.pulseView);

        closeButton = (ImageView) view.findViewById(IdRes.closeButton);
        closeButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);

        speed = Settings.getTtsDialogSpeed(getContext());
        if (items != null) {
            progressText.setText("0/" + items.size());
        }
        updateSpeedLabel();

        // Fades the pulse view's alpha from 0.4 up to 0.8 and back once per second, repeating
        // until stopPulse ends it.
        pulseAnimator = ValueAnimator.ofFloat(0.4f, 0.8f, 0.4f);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setDuration(1000);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (pulseView != null) {
                    float alpha = (Float) animation.getAnimatedValue();
                    pulseView.setAlpha(alpha);
                }
            }
        });
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (pulseView != null) {
                    pulseView.setAlpha(1);
                }
            }
        });

        // The dialog has no title and a transparent background, and a touch outside it does not
        // close it.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationRes.dialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    private SpeechPlayer.Language languageForIndex(int level) {
        return (level == 0) ? SpeechPlayer.Language.FIRST_LANG : SpeechPlayer.Language.SECOND_LANG;
    }

    @Override
    public void onUtteranceDone(String utteranceId) {
        if (!playing || paused) return;
        speakItem(true, speedDelayMs());
    }

    @Override
    public void onUtteranceStart(String utteranceId) { }

    @Override
    public void onPrepare(String utteranceId) { }

    @Override
    public void onUtteranceError(String utteranceId, int start) { }

    @Override
    public void onError(String utteranceId) { }

    @Override
    public void onDestroy() {
        if (speechPlayer != null) {
            speechPlayer.shutdown();
            speechPlayer.stop();
            speechPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLanguageResult(int status, String languageCode) {
        if (status == TextToSpeech.LANG_NOT_SUPPORTED) {
            String firstCode = firstLang.split("-")[0];
            boolean secondIsMissing = languageCode.equals(secondLang.split("-")[0]);
            Language language = secondIsMissing ? Language.SECOND_LANG : Language.FIRST_LANG;
            if (!checkLanguageAvailable(language)) {
                speakItem(false, 100);
            }
        }
    }

    private void dismissDialog() {
        this.getDialog().dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            Animation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(200);
            scale.setStartOffset(400);
            scale.setInterpolator(getActivity(), android.R.anim.overshoot_interpolator);
            if (closeButton != null) {
                closeButton.startAnimation(scale);
            }
        }
    }
}
