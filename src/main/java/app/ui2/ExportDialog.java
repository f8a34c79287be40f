/*
 * Offers two export choices in an AlertDialog and passes the result as plain text to the system
 * share chooser. exportText looks up each id given to newInstance, skips ids that find no item,
 * and writes one name per line. When descriptions are asked for, each description is turned from
 * HTML into plain text and followed by a blank line.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.backup.DictionaryItem;
import app.res.StringIds;
import cipher.TextCipher;
import com.bravolor.mainmodel.helper.DictionaryDatabase;

/**
 * Exports the chosen words as text, the titles alone or with their descriptions, to share with another app.
 */
public class ExportDialog extends DialogFragment {
    private static final String ARG_IDS = "export_dialog_ids";

    public static DialogFragment newInstance(int[] ids) {
        ExportDialog dialog = new ExportDialog();
        Bundle args = new Bundle();
        args.putIntArray(ARG_IDS, ids);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item index 0 exports names only, and index 1, the descriptions choice, calls
        // exportText(true).
        String[] choices = {getString(StringIds.exportTitles), getString(StringIds.exportDescriptions)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringIds.export)
                .setItems(choices, (dialog, which) -> share(exportText(which == 1)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    String exportText(boolean withDescriptions) {
        DictionaryDatabase database = DictionaryDatabase.getInstance(getActivity(), null);
        TextCipher cipher = new TextCipher(requireContext());
        StringBuilder text = new StringBuilder();
        // Ids are exported in the order given, and an id repeated in the array is exported each
        // time.
        for (int id : requireArguments().getIntArray(ARG_IDS)) {
            DictionaryItem item = database.getItem(id, false, false);
            if (item == null) {
                continue;
            }
            text.append(item.name).append('\n');
            if (withDescriptions && item.rawData != null) {
                // The item decodes its text first. TextCipher then returns it unchanged unless it
                // starts with the cipher marker, in which case it is XOR-decoded with the name as
                // key. Finally the HTML is flattened to text and trimmed.
                String body = cipher.transform(item.name, item.decodeText(requireContext()));
                text.append(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString().trim()).append("\n\n");
            }
        }
        // The final trim drops the newlines after the last entry.
        return text.toString().trim();
    }

    private void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(StringIds.export)));
    }
}
