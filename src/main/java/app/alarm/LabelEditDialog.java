/*
 * Builds and shows an alert dialog that adds (mode 0) or edits (mode 1) a named, coloured item,
 * with a text field for the name and a swatch that opens a color picker. The chosen color lives in
 * the static pickedColor, which the picker callback updates and LabelEditSaveListener reads when
 * saving. The positive button is created with no listener and rewired by LabelEditShowListener
 * once the dialog is on screen.
 */
package app.alarm;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.backup.BasePage;
import app.backup.HistoryItem;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class LabelEditDialog {
    /**
     * Shared by the dialog, the picker callback and LabelEditSaveListener; it is reset at each
     * showEditDialog call and overwritten by every color pick.
     */
    static int pickedColor;

    public static void showEditDialog(final Activity activity, final int mode, final HistoryItem item) {
        // The cast requires the calling activity to be a BasePage, which is later notified after a
        // save and hosts the picker fragment.
        final BasePage page = (BasePage) activity;
        final DictionaryDatabase database = DictionaryDatabase.getInstance(activity, null);
        // Starts from the default color; in mode 1 with an item, it is replaced by the item's own
        // color below.
        pickedColor = BookmarkDialog.defaultColor();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(LayoutRes.labelEditDialog, null);
        builder.setView(dialogView);
        final ImageView colorView = dialogView.findViewById(IdRes.colorView);
        final EditText text = dialogView.findViewById(IdRes.labelNameInput);

        // Mode 1 edits an existing item
        if (mode == 1 && item != null) {
            text.setText(item.title);
            pickedColor = item.color;
        }
        // Tints the swatch so it shows the color that a save would store.
        colorView.setColorFilter(pickedColor);

        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                            .setShowAlphaSlider(false)
                            .setColor(pickedColor)
                            .create();
                    colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                        @Override
                        public void onColorSelected(int ideDialogId, int pc) {
                            // The field and the swatch change together, so the save step reads
                            // exactly the color the user sees.
                            pickedColor = pc;
                            colorView.setColorFilter(pickedColor);
                        }

                        @Override
                        public void onDialogDismissed(int ideDialogId) {

                        }
                    });
                    colorPickerDialog.show(((BasePage) activity).getSupportFragmentManager(), "color-picker-dialog");
                } catch (Exception e) {
                    // A failure while building or showing the picker is reported to Crashlytics,
                    // and the dialog stays open with its previous color.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setTitle(StringIds.labelDialogTitle);
        // The button label is add for mode 0 and update for any other mode.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(mode == 0 ? StringIds.addButton : StringIds.updateButton), (DialogInterface.OnClickListener) null);
        dialog.setOnShowListener(new LabelEditShowListener(dialog, text, activity, mode, database, page, item));

        dialog.show();
    }
}
