/*
 * Binds the dialog's share, ads and countdown buttons. Share calls page.shareGame and ads calls
 * page.showRewardedHint. The countdown button text follows page.countDownViewModel's time left for
 * as long as the dialog's view lifecycle lasts.
 */
package app.ui2

import android.view.View
import android.widget.Button
import app.dialog.FlexibleAlertDialog
import com.bravolor.mainmodel.R.id as IdRes
import com.bravolor.mainmodel.R.string as StringIds
import com.bravolor.mainmodel.helper.Settings
import com.bravolor.mainmodel.pages.PageWordle

internal class DialogButtonsBinder(
    private val page: PageWordle,
    private val dialog: FlexibleAlertDialog
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.findViewById<View>(IdRes.shareButton).setOnClickListener {
            page.shareGame()
        }
        view.findViewById<View>(IdRes.adsButton).also {
            it.setOnClickListener {
                // The dialog is dismissed only when the rewarded hint reports success; on failure
                // it stays open.
                page.showRewardedHint { success ->
                    if (success) {
                        dialog.dismiss()
                    }
                }
            }
            // The listener is still set, but the button is hidden when Settings reports no ad
            // support.
            if (!Settings.isAdsSupported(page.requireContext())) {
                it.visibility = View.GONE
            }
        }
        val button = view.findViewById<Button>(
            IdRes.countdownButton
        )
        page.countDownViewModel.getTimeLeft().observe(dialog.viewLifecycleOwner) { millis ->
            showRemainingTime(button, page, millis)
        }
    }

    private fun showRemainingTime(button: Button, page: PageWordle, millis: Long) {
        button.text = page.getString(
            StringIds.countdownFormat,
            page.formatTime(millis)
        )
    }

}
