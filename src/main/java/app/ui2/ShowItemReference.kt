/*
 * Board show-item callback that forwards the row, column and word to page.applyHint.
 */
package app.ui2

import com.bravolor.mainmodel.pages.PageWordle

internal class ShowItemReference(private val page: PageWordle) : Function3<Int, Int, String, Unit> {
    override fun invoke(row: Int, column: Int, word: String) {
        page.applyHint(row, column, word)
    }
}
