package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class LayoutRes {
    public static final int ttsDialog = R.layout.tts_dialog;
    public static final int wordFilterDialog = R.layout.word_filter_dialog;
}
