package com.bravolor.mainmodel.helper;

import android.content.Context;

import app.backup.MenuItem2;
import app.res.Drawables;
import app.res.StringIds;

/**
 * The favourite item of the word page's toolbar (id 1): its icon shows whether the word is a favourite, and a tap
 * adds the word to the favourites or removes it.
 */
public class OptionDialogHelper extends MenuItem2 {

    public interface ChoiceListener {
        /** The word became a favourite. */
        void onAccept();

        /** The word is no longer a favourite. */
        void onReject();
    }

    public OptionDialogHelper() {
        this.id = 1;
        this.iconRes = Drawables.favoriteOff;
        this.labelRes = StringIds.favoriteTitle;
        this.descriptionRes = StringIds.favoriteTitle;
    }

    public void setDefaultOption(boolean favorite) {
        this.iconRes = favorite ? Drawables.favoriteOn : Drawables.favoriteOff;
        this.tint = favorite ? ACCENT : NORMAL;
    }

    /** Toggles the favourite of the word and tells the listener the outcome. */
    public void showOptionDialog(boolean favorite, int itemId, Context context, ChoiceListener listener) {
        int status = DictionaryDatabase.getInstance(context, null).toggleFavorite(itemId, false);
        if (status == DictionaryDatabase.FAILED) return;
        setDefaultOption(status == DictionaryDatabase.ADDED);
        if (status == DictionaryDatabase.ADDED) listener.onAccept();
        else listener.onReject();
    }
}
