package flags;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.res.Drawables;

/**
 * The flag of a language's country: drawable "flag_<code>" when the app has one, else the blank flag.
 */
public class FlagDrawableProvider {

    public static Drawable getFlagDrawable(Context context, String countryCode) {
        int id = 0;
        if (countryCode != null && !countryCode.isEmpty()) {
            id = context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(), "drawable", context.getPackageName());
        }
        return ContextCompat.getDrawable(context, id != 0 ? id : Drawables.flagBlank);
    }
}
