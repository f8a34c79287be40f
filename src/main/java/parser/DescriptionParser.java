package parser;

import android.content.Context;

import com.bravolor.mainmodel.helper.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns a stored description into the HTML shown: the replacements of the replacerJson setting ({"from": "to"}) are
 * applied to the body.
 */
public class DescriptionParser {
    private final Context context;

    public DescriptionParser(Context context) {
        this.context = context;
    }

    public String parse(String title, String body) {
        if (body == null) return "";
        String html = body;
        try {
            JSONObject replacer = new JSONObject(Settings.getReplacerJson(context));
            for (Iterator<String> keys = replacer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                html = html.replace(key, replacer.getString(key));
            }
        } catch (JSONException e) {
            // no replacements
        }
        return html;
    }
}
