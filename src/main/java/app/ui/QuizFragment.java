/*
 * Shows one flashcard side for a dictionary item: either its name on the front or its decoded body
 * on the back. Flips and speech go through the parent TrainingFragment. onCreate loads and decodes
 * the item. onCreateView then picks the side, sets the speak button's visibility from the TTS
 * settings and calls updateParentState, which speaks the title once. listenTitle is carried in the
 * arguments and the saved state, so the title is not spoken again after recreation.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backup.DictionaryItem;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.training.TrainingFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cipher.TextCipher;

public class QuizFragment extends Fragment implements View.OnClickListener {

    /**
     * True until the front title has been spoken once; it is saved in onSaveInstanceState.
     */
    private boolean listenTitle = true;
    TextView backText;
    TextView frontText;
    View prevButton;
    View nextButton;
    View submitButton;

    private DictionaryDatabase repository;
    private DictionaryItem item;

    private int itemId;
    /**
     * Chooses the side from the arguments: true shows the body, false shows the name.
     */
    private boolean showBack;

    /**
     * Speaks the text of the visible side. The front uses the item's level, and the back uses the
     * other language: level 0 becomes 1, and any other level becomes 0. It does nothing without an
     * item.
     */
    private void submitAnswer() {
        if (item == null) {
            return;
        }
        TextView textView = backText;
        if (frontText.getVisibility() == View.VISIBLE) {
            textView = frontText;
        }
        String text = textView.getText().toString();
        int level = item.level;
        if (frontText.getVisibility() == View.VISIBLE) {
            level = item.level;
        } else {
            level = item.level == 0 ? 1 : 0;
        }
        if (getParentFragment() != null) {
            ((TrainingFragment)getParentFragment()).speak(text, level);
        }

    }

    /**
     * Stops any ongoing speech, then speaks the title only if the front is showing and the title
     * has not been spoken yet; the flag is then cleared, so later calls stay quiet.
     */
    private void updateParentState() {
        if (getParentFragment() == null) {
            return;
        }
        ((TrainingFragment)getParentFragment()).stopSpeech();

        if (item != null && listenTitle) {
            if (frontText.getVisibility() == View.VISIBLE) {
                ((TrainingFragment)getParentFragment()).speak(frontText.getText().toString(), item.level);
                listenTitle = false;
            }
        }
    }

    public static QuizFragment newInstance(int itemId,
                                           boolean showBack, boolean listenTitle) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putInt("id", itemId);
        args.putBoolean("show_back", showBack);
        args.putBoolean("listen_title", listenTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {

        // Both the previous and next buttons flip the card through the parent, and the speak
        // button reads the visible side aloud.
        if (view.getId() == prevButton.getId() || view.getId() == nextButton.getId()) {
            if (getParentFragment() != null) {
                ((TrainingFragment)getParentFragment()).flipCard();
            }

        } else if (view.getId() == submitButton.getId()) {
            submitAnswer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            itemId = getArguments().getInt("id");
            showBack = getArguments().getBoolean("show_back");
            // A missing flag means the title is spoken by default.
            listenTitle = getArguments().getBoolean("listen_title", true);
        }

        if (savedInstanceState != null) {
            // The saved value overrides the argument, so a title that was already spoken is not
            // spoken again after recreation.
            listenTitle = savedInstanceState.getBoolean("listen_title", listenTitle);
        }

        repository = DictionaryDatabase.getInstance(getContext(), null);
        item = repository.getItem(itemId, false, false);
        if (item != null) {
            String itemText = "";
            // Stored bytes are decompressed only when the compressor setting is on and the item is
            // neither pinned nor hidden; otherwise they are read as raw bytes. A failure is logged
            // and leaves empty text, which then skips decryption.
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

        View rootView = inflater.inflate(LayoutRes.fragmentFlashcard, null);

        frontText = rootView.findViewById(IdRes.frontText);
        backText = rootView.findViewById(IdRes.bodyText);
        prevButton = rootView.findViewById(IdRes.prevButton);
        nextButton = rootView.findViewById(IdRes.nextButton);
        submitButton = rootView.findViewById(IdRes.speakButton);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        if (item != null) {
            // The back shows the body under an optional italic category header, and its speak
            // button depends only on second-language TTS.
            if (showBack) {
                frontText.setVisibility(View.GONE);
                backText.setVisibility(View.VISIBLE);
                String header = "";
                if (Settings.isCategoryModeEnabled(getContext())) {
                    if (item.category != null) {
                        header = "<i>" + item.category.name + "</i><br><br>";
                    }
                }
                backText.setText(Html.fromHtml(header + item.text));

                if (Settings.isTtsSecondLangSupported(getActivity())) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }

            } else {
                frontText.setVisibility(View.VISIBLE);
                backText.setVisibility(View.GONE);

                frontText.setText(Html.fromHtml(item.name));

                // On the front with two languages, the item's level picks the TTS check: 0 uses
                // the first language, and anything else the second. With one language, only
                // first-language TTS counts.
                if (Settings.isTwoLanguageSupported(getActivity())) {
                    if (item.level == 0) {
                        if (Settings.isTtsFirstLangSupported(getActivity())) {
                            submitButton.setVisibility(View.VISIBLE);
                        } else {
                            submitButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (Settings.isTtsSecondLangSupported(getActivity())) {
                            submitButton.setVisibility(View.VISIBLE);
                        } else {
                            submitButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (Settings.isTtsFirstLangSupported(getActivity())) {
                        submitButton.setVisibility(View.VISIBLE);
                    } else {
                        submitButton.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            // Without an item the front shows a fixed message, the speak button keeps its layout
            // visibility, and submitAnswer returns early.
            frontText.setVisibility(View.VISIBLE);
            backText.setVisibility(View.GONE);
            frontText.setText("Item not found.");
        }

        // This runs after every view is bound, because updateParentState reads the front text's
        // visibility and content.
        updateParentState();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping listenTitle means the title plays once per card rather than once per recreation.
        outState.putBoolean("listen_title", listenTitle);
    }
}
