/*
 * Binds the language-and-difficulty dialog view: it fills both labels from the page, wires the two
 * selection buttons and the confirm button, and applies the choice to the page's view model. The
 * label views and the selected values sit in AtomicReference holders that are also handed to the
 * page's selection methods. Confirming validates the chosen locale, then sets letter count and
 * locale and restarts.
 */
package app.ui2

import android.view.View
import android.widget.TextView
import app.dialog.FlexibleAlertDialog
import app.res.AppResources.IdRes
import app.res.AppResources.StringIds
import com.bravolor.mainmodel.helper.Settings
import java.util.concurrent.atomic.AtomicReference

/**
 * Each holder starts empty until filled. A null selection means that setting is left unchanged on
 * confirm.
 */
internal class LanguageDifficultyBinder(
    private val difficultyLevelText: AtomicReference<TextView?>,
    private val languageText: AtomicReference<TextView?>,
    private val page: PageWordle,
    private val selectedLocale: AtomicReference<Int?>,
    private val selectedDifficultyLevel: AtomicReference<Int?>,
    private val dialog: FlexibleAlertDialog
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        difficultyLevelText.set(view.findViewById<TextView>(IdRes.difficultyLevelText))
        languageText.set(view.findViewById<TextView>(IdRes.languageText))
        difficultyLevelText.get()?.text = page.getDifficultyTextFor()
        languageText.get()?.text = page.getLanguageTextFor()
        view.findViewById<View>(IdRes.languageButton).also {
            // Whether the button shows depends only on two-language support. It can still be
            // visible but disabled further down when either Wordle language is unsupported.
            if (!Settings.isTwoLanguageSupported(page.requireContext())) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
            it.setOnClickListener {
                page.showLanguageSelection(selectedLocale, languageText, it)
            }
        }
        view.findViewById<View>(IdRes.difficultyLevelButton).also {
            it.setOnClickListener {
                page.showDifficultySelection(
                    selectedDifficultyLevel,
                    difficultyLevelText,
                    it
                )
            }
        }
        //disable language section if one of the language or both is disabled
        if (!Settings.isWordleFirstLangSupported(page.requireContext())
            || !Settings.isWordleSecondLangSupported(page.requireContext())
        ) {
            view.findViewById<View>(IdRes.languageButton).isEnabled = false
        }
        view.findViewById<View>(IdRes.confirmButton).setOnClickListener {
            confirm(it)
        }
    }

    private fun confirm(view: View) {
        // The dialog is closed before validation, so an unavailable locale shows the error with
        // this dialog already gone.
        dialog.dismiss()
        // Locale 0 is checked against the first Wordle language and 1 against the second. A null
        // or any other value passes both checks.
        if (selectedLocale.get() != null && selectedLocale.get() == 0
            && !Settings.isWordleFirstLangSupported(page.requireContext())
        ) {
            page.showErrorDialogFor(
                page.getString(StringIds.languageUnavailable)
            )
            return
        }
        if (selectedLocale.get() != null && selectedLocale.get() == 1
            && !Settings.isWordleSecondLangSupported(page.requireContext())
        ) {
            page.showErrorDialogFor(
                page.getString(StringIds.languageUnavailable)
            )
            return
        }
        //mark difficulty and locale
        selectedDifficultyLevel.get()?.let { page.viewModel.changedLetterCount(it) }
        selectedLocale.get()?.let { page.viewModel.changed(it) }
        page.viewModel.restart()
    }
}
