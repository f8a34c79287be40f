/*
 * Drops the last element of a list held in LiveData and republishes the list.
 */
package app.ui.helpers

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<MutableList<T>>.removeLastItem() {
    if (this.value.isNullOrEmpty()) {
        // A null or empty value becomes a new empty list.
        this.value = mutableListOf()
    } else {
        this.value?.removeAt(this.value!!.lastIndex)
        // Reassigning the same list notifies observers, which the in-place removal alone does not.
        this.value = this.value
    }
}
