/*
 * Holds one word-guessing game's state: the target word, the guesses each paired with a list of
 * ints, the typed characters, and the finished and won flags. It is serialized with Gson field
 * names and passed between Android components as a Parcelable. Identity depends only on uniqueId,
 * so two instances with different progress compare equal. writeToParcel and createFromParcel must
 * handle the fields in the same order.
 */
package com.bravolor.mainmodel.helper.wordle

import android.os.Parcel
import android.os.Parcelable
import com.bravolor.mainmodel.extension.Pair
import com.google.gson.annotations.SerializedName

class GameModel(
    @SerializedName("unique_id") val uniqueId: String,
    @SerializedName("locale") val locale: Int,
    @SerializedName("word_id") val id: Int,
    @SerializedName("letter_count") val letterCount: Int,
    @SerializedName("word_title") val text: String,
    @SerializedName("entered_words") var enteredWords: List<Pair<String, List<Int>>> = mutableListOf(),
    @SerializedName("entered_characters") var enteredCharacters: List<String> = mutableListOf(),
    @SerializedName("is_finished") var finished: Boolean = false,
    @SerializedName("is_won") var isWon: Boolean = false
) : Parcelable {
    /**
     * Only uniqueId is compared and progress fields are ignored, so the data source's contains
     * check finds the stored copy of the same game.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GameModel

        if (uniqueId != other.uniqueId) return false

        return true
    }

    /**
     * Hashes only uniqueId to stay consistent with equals, so hash-based collections treat copies
     * with different progress as the same game.
     */
    override fun hashCode(): Int {
        return uniqueId.hashCode()
    }

    override fun toString(): String {
        return "GameModel(uniqueId=$uniqueId, locale=$locale, id=$id, letterCount=$letterCount, text=$text, enteredWords=$enteredWords, enteredCharacters=$enteredCharacters, finished=$finished, isWon=$isWon)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uniqueId)
        dest.writeInt(locale)
        dest.writeInt(id)
        dest.writeInt(letterCount)
        dest.writeString(text)
        // The count is written first so createFromParcel knows how many Pair entries to read back;
        // each Pair writes its own fields.
        dest.writeInt(enteredWords.size)
        enteredWords.forEach { pair ->
            pair.writeToParcel(dest, flags)
        }
        dest.writeStringList(enteredCharacters)
        // Booleans go out as 1 or 0 ints, and the reader treats any nonzero value as true.
        dest.writeInt(if (finished) 1 else 0)
        dest.writeInt(if (isWon) 1 else 0)
    }

    /**
     * Reads must follow the write order exactly: string, three ints, string, count then pairs,
     * string list, two flags. A null uniqueId or text throws through !!.
     */
    companion object CREATOR : Parcelable.Creator<GameModel> {
        override fun createFromParcel(parcel: Parcel): GameModel {
            return GameModel(
                uniqueId = parcel.readString()!!,
                locale = parcel.readInt(),
                id = parcel.readInt(),
                letterCount = parcel.readInt(),
                text = parcel.readString()!!,
                enteredWords = MutableList(parcel.readInt()) { Pair.CREATOR.createFromParcel(parcel) as Pair<String, List<Int>> },
                enteredCharacters = parcel.createStringArrayList()!!,
                finished = parcel.readInt() != 0,
                isWon = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<GameModel?> {
            return arrayOfNulls(size)
        }
    }
}
