/*
 * Joins characters or strings with a separator and wraps the result in a prefix and postfix.
 */
package app.ui.helpers

class StringJoin {
    companion object {
        fun joinChars(separator: String, prefix: String, postfix: String, input: String): String {
            // Each character becomes its own string, so "ab" with separator "-" gives "a-b".
            return joinList(separator, prefix, postfix, input.map { it.toString() })
        }

        fun joinList(separator: String, prefix: String, postfix: String, input: List<String>): String {
            // An empty input yields just prefix plus postfix.
            val join = input.joinToString(separator = separator, prefix = prefix, postfix = postfix)
            return join
        }
    }
}
