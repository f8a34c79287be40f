package widgets

/**
 * What the favourite button of a widget asks for; [Toggle.index] is the id of the widget's word.
 */
sealed class FavoriteActions {
    data class Toggle(val index: Int) : FavoriteActions()
}
