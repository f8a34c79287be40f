/*
 * Records whether one question, identified by an id, was answered correctly or skipped, and moves
 * that record through Android parcels. Both flags start false, and reset returns them to false
 * while keeping the id.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionItem implements Parcelable {

    private int id;
    private boolean correct;
    private boolean skipped;

    public QuestionItem(int id) {
        this.id = id;
        this.correct = false;
        this.skipped = false;
    }

    public int getId() {
        return id;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void reset() {
        this.correct = false;
        this.skipped = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, correct, skipped must stay identical to the read order in the Parcel
        // constructor below.
        dest.writeInt(this.id);
        dest.writeByte(this.correct ? (byte) 1 : (byte) 0);
        dest.writeByte(this.skipped ? (byte) 1 : (byte) 0);
    }

    protected QuestionItem(Parcel in) {
        // Booleans are read as readByte() != 0, so any nonzero byte counts as true.
        this.id = in.readInt();
        this.correct = in.readByte() != 0;
        this.skipped = in.readByte() != 0;
    }

    public static final Parcelable.Creator<QuestionItem> CREATOR = new Parcelable.Creator<QuestionItem>() {
        @Override
        public QuestionItem createFromParcel(Parcel source) {
            return new QuestionItem(source);
        }

        @Override
        public QuestionItem[] newArray(int size) {
            return new QuestionItem[size];
        }
    };
}
