/*
 * Holds one flashcard's study state and carries it across Android parcels, so a session's list can
 * travel through fragment arguments and saved state. The state is an entry id plus viewed,
 * flipped, back-shown and known flags. The training screen flips a card and marks it known or
 * unknown as the user advances. Before a retry, reset clears the card.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Parcel;
import android.os.Parcelable;

public class FlashcardItem implements Parcelable
{
    /**
     * Entry id handed to QuizFragment.newInstance when the card is shown; no method changes it
     * after construction.
     */
    private int id;
    private boolean backShown;
    private boolean known;
    private boolean viewed = false;
    /**
     * Public and toggled by flip; showCard reads it to choose which side to display.
     */
    public boolean flipped=false;

    public FlashcardItem(int id)
    {
        this.id = id;
        this.backShown = false;
    }

    /**
     * Toggles rather than sets, so two flips return the card to its starting side.
     */
    public void flip()
    {
        flipped = !flipped;
    }
    public boolean isFlipped() {
        return flipped;
    }
    public int getId()
    {
        return id;
    }
    public boolean isViewed() {
        return viewed;
    }
    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
    public boolean isBackShown()
    {
        return backShown;
    }
    public void setBackShown(boolean backShown)
    {
        this.backShown = backShown;
    }
    public boolean isKnown()
    {
        return known;
    }
    public void markKnown()
    {
        this.known = true;
    }
    public void markUnknown()
    {
        this.known = false;
    }
    /**
     * Clears every flag but keeps id, so the same list can be replayed from a clean start.
     */
    public void reset()
    {
        this.flipped=false;
        this.backShown = false;
        this.known = false;
        this.viewed=false;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (backShown, id, known, flipped, viewed) must match the read order in the
        // Parcel constructor exactly; changing one without the other shifts every later field.
        dest.writeByte((byte) (backShown ? 1 : 0));
        dest.writeInt(this.id);
        dest.writeByte((byte) (this.known ? 1 : 0));
        dest.writeByte((byte) (this.flipped ? 1 : 0));
        dest.writeByte((byte) (this.viewed ? 1 : 0));
    }

    /**
     * Used by CREATOR; reads the fields in the same order writeToParcel wrote them.
     */
    protected FlashcardItem(Parcel in) {
        this.backShown = in.readByte() != 0;
        this.id = in.readInt();
        this.known = in.readByte() != 0;
        this.flipped = in.readByte() != 0;
        this.viewed = in.readByte() != 0;
    }

    public static final Creator<FlashcardItem> CREATOR = new Creator<FlashcardItem>() {
        public FlashcardItem createFromParcel(Parcel source) {
            return new FlashcardItem(source);
        }

        public FlashcardItem[] newArray(int size) {
            return new FlashcardItem[size];
        }
    };
}
