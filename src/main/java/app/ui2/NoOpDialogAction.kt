/*
 * Dialog callback that ignores the dialog and does nothing.
 */
package app.ui2

import app.dialog.FlexibleAlertDialog

internal object NoOpDialogAction : Function1<FlexibleAlertDialog, Unit> {
    override fun invoke(dialog: FlexibleAlertDialog) {
    }
}
