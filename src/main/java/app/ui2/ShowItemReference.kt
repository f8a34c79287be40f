package app.ui2

internal class ShowItemReference(private val page: PageWordle) : Function3<Int, Int, String, Unit> {
    override fun invoke(row: Int, column: Int, word: String) {
        page.showItem(row, column, word)
    }
}
