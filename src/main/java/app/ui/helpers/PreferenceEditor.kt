/*
 * Stores Parcelable values and lists in shared preferences as Gson JSON strings, and reads lists
 * back as typed objects.
 */
package app.ui.helpers

import android.content.SharedPreferences
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun SharedPreferences.Editor.putParcelable(key: String, parcelable: Parcelable?) {
    putString(key, Gson().toJson(parcelable))
}

fun SharedPreferences.Editor.putParcelableList(key: String, collection: Collection<Parcelable>) {
    putString(key, Gson().toJson(collection))
}

inline fun <reified T> SharedPreferences.getParcelableList(key: String): List<T>? {
    // Returns null when the key is absent, so callers can tell a missing list from an empty one.
    val json = getString(key, null) ?: return null
    // Reified T lets Gson build the runtime List<T> type.
    return Gson().fromJson(json, TypeToken.getParameterized(List::class.java, T::class.java).type)
}
