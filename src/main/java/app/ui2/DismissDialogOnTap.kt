/*
 * Dialog callback that closes the dialog it is given by calling dismiss.
 */
package app.ui2

import app.dialog.FlexibleAlertDialog

internal object DismissDialogOnTap : Function1<FlexibleAlertDialog, Unit> {
    override fun invoke(dialog: FlexibleAlertDialog) {
        dialog.dismiss()
    }
}
