/*
 * Fills the three help lines of a help view. Each line's format string gets its own argument
 * string, and the result is parsed by Html.fromHtml, so markup in the strings shows as styled
 * text.
 */
package app.ui2

import android.text.Html
import android.view.View
import android.widget.TextView
import com.bravolor.mainmodel.pages.PageWordle
import com.bravolor.mainmodel.R.id as IdRes
import com.bravolor.mainmodel.R.string as StringIds

internal class SetHelpTextAction(private val page: PageWordle) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // The argument string is resolved first and substituted into the line's format string
        // before HTML parsing.
        view.findViewById<TextView>(IdRes.helpLine1Text).text = Html.fromHtml(
            page.getString(
                StringIds.helpLine1,
                page.getString(StringIds.helpLine1Argument)
            )
        )
        view.findViewById<TextView>(IdRes.helpLine2Text).text = Html.fromHtml(
            page.getString(
                StringIds.helpLine2,
                page.getString(StringIds.helpLine2Argument)
            )
        )
        view.findViewById<TextView>(IdRes.helpLine3Text).text = Html.fromHtml(
            page.getString(
                StringIds.helpLine3,
                page.getString(StringIds.helpLine3Argument)
            )
        )
    }
}
