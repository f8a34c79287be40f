package app.ui.helpers

import android.content.SharedPreferences
import android.os.Parcelable
import com.google.gson.Gson

fun SharedPreferences.Editor.putParcelable(key: String, parcelable: Parcelable?) {
    putString(key, Gson().toJson(parcelable))
}

fun SharedPreferences.Editor.putParcelableList(key: String, collection: Collection<Parcelable>) {
    putString(key, Gson().toJson(collection))
}
