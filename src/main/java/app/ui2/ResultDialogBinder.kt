/*
 * Binds the results dialog. It fills the played count and the win percentage from
 * page.viewModel.getStats and sets up the ads and share buttons. It shows a notice while a game is
 * still active and keeps the countdown button text in step with the time left.
 */
package app.ui2

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.dialog.FlexibleAlertDialog
import com.bravolor.mainmodel.R.id as IdRes
import com.bravolor.mainmodel.R.string as StringIds
import com.bravolor.mainmodel.helper.Settings
import com.bravolor.mainmodel.pages.PageWordle

internal class ResultDialogBinder(private val page: PageWordle,
                                  private val dialog: FlexibleAlertDialog,
                                  private val hideAds: Boolean) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val result = page.viewModel.getStats()
        view.findViewById<TextView>(IdRes.playedCountText).text = result.first.toString()
        // The second stat is scaled to a percentage of the first and truncated: 6 of 8 gives 600f
        // / 8 = 75.
        view.findViewById<TextView>(IdRes.winPercentText).text =
            (((100 * result.second).toFloat() / (result.first)).toInt()).toString()
        view.findViewById<View>(IdRes.adsButton).also {
            it.setOnClickListener {
                // Only a successful rewarded hint closes the dialog.
                page.showRewardedHint { success ->
                    if (success) {
                        dialog.dismiss()
                    }
                }
            }
            // Hidden when the caller passes hideAds or Settings reports no ad support; the
            // listener is set in either case.
            it.visibility = if (hideAds
                || !Settings.isAdsSupported(page.requireContext())
            ) View.GONE else View.VISIBLE
        }
        view.findViewById<View>(IdRes.shareButton).setOnClickListener {
            page.shareGame()
        }
        view.findViewById<View>(IdRes.activeGameNotice).also {
            it.visibility = if (!page.viewModel.isGameActive()) View.GONE else View.VISIBLE
        }
        val button = view.findViewById<Button>(IdRes.countdownButton)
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
