/*
 * Describes which entries a training session shows and how, and carries that description through
 * Android parcels inside fragment arguments. The base class holds shared numeric settings, a title
 * and an extras bundle. Each nested subclass stamps its own kind with mode 1 in its no-arg
 * constructor and appends its own fields after the base fields when parcelled. TrainingFragment
 * reads mode and kind to pick a database query and casts the set to the matching subclass, so a
 * set's kind and its runtime class must agree. Each class has its own CREATOR, so a set must be
 * read back through the creator of the class that wrote it.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class  Set implements Parcelable {

    /**
     * TrainingFragment queries the database only for mode 1; mode 2 loads nothing.
     */
    public int mode;
    /**
     * TrainingFragment compares this with 1: any other value makes a card open on the side
     * opposite its flipped flag.
     */
    public int count;
    /**
     * Subclass no-arg constructors set -1 (FavoriteSet), -2 (BookmarkSet), -3 (HistorySet) and -4
     * (RandomSet); copies keep the source's kind.
     */
    public int kind;
    /**
     * offset and limit are passed straight to the database queries that build the card list.
     */
    public int limit;
    public int offset;
    public boolean shuffled;

    private String name;
    private Bundle extras;

    public int getKind() {
        return kind;
    }
    public String getName() {
        return name;
    }
    public int getMode() {
        return mode;
    }
    public Bundle getExtras() {
        return extras;
    }
    public boolean isShuffled() {
        return shuffled;
    }
    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only this constructor creates an extras bundle; the Parcel constructor takes whatever
     * readBundle returns.
     */
    public Set(){
        extras= new Bundle();
    }

    /**
     * Copies base fields only, and extras is assigned by reference, so the copy and the source
     * share one Bundle. The new object's subclass fields keep their defaults: null lists and zero
     * ints.
     */
    public Set(Set b){
        mode=b.mode;
        kind=b.kind;
        limit=b.limit;
        offset=b.offset;
        shuffled=b.shuffled;
        name=b.name;
        extras=b.extras;
        count=b.count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first so subclass overrides can call super and then append;
        // readers call super(in) first for the same reason. The int order mode, kind, limit,
        // count, offset must match the Parcel constructor.
        dest.writeInt(this.mode);
        dest.writeInt(this.kind);
        dest.writeInt(this.limit);
        dest.writeInt(this.count);
        dest.writeInt(this.offset);
        dest.writeByte((byte) (this.shuffled ? 1 : 0));
        dest.writeString(this.name);
        dest.writeBundle(this.extras);
    }

    protected Set(Parcel in) {
        this.mode = in.readInt();
        this.kind = in.readInt();
        this.limit = in.readInt();
        this.count = in.readInt();
        this.offset = in.readInt();
        this.shuffled = in.readByte() != 0;
        this.name = in.readString();
        this.extras = in.readBundle();
    }

    public static final Creator<Set> CREATOR = new Creator<Set>() {
        @Override
        public Set createFromParcel(Parcel source) {
            return new Set(source);
        }

        @Override
        public Set[] newArray(int size) {
            return new Set[size];
        }
    };

    /**
     * Adds no fields and keeps the base writeToParcel, so its parcel is exactly the base layout.
     * Kind -1 is what the fragment maps to the favorites query.
     */
    public static class FavoriteSet extends Set {
        public FavoriteSet(){
            super();
            kind=-1;
            mode=1;
        }

        protected FavoriteSet(Parcel in) {
            super(in);
        }

        /**
         * Hides the base CREATOR, so unparcelling through this class yields a FavoriteSet rather
         * than a plain Set.
         */
        public static final Creator<FavoriteSet> CREATOR = new Creator<FavoriteSet>() {
            @Override
            public FavoriteSet createFromParcel(Parcel source) {
                return new FavoriteSet(source);
            }

            @Override
            public FavoriteSet[] newArray(int size) {
                return new FavoriteSet[size];
            }
        };
    }
    /**
     * The fragment's fallback branch casts to this class for any mode-1 kind other than -1, -2 and
     * -3, and passes offset, seed and order to the item-id query.
     */
    public static class RandomSet extends Set {
    public List<Integer> order;
        public int seed;

        public RandomSet(){
            super();
            kind=-4;
            mode=1;
        }
        /**
         * seed stays 0 and order stays null until assigned.
         */
        public RandomSet(Set set){
            super(set);
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // seed and order follow the base fields; the Parcel constructor reads them in this
            // same order.
            dest.writeInt(this.seed);
            dest.writeList(this.order);
        }

        protected RandomSet(Parcel in) {
            super(in);
            this.seed = in.readInt();
            // Reads the list written by writeList back as an ArrayList, using the Integer class
            // loader for the boxed elements.
            this.order = in.readArrayList(Integer.class.getClassLoader());
        }

        public static final Creator<RandomSet> CREATOR = new Creator<RandomSet>() {
            @Override
            public RandomSet createFromParcel(Parcel source) {
                return new RandomSet(source);
            }

            @Override
            public RandomSet[] newArray(int size) {
                return new RandomSet[size];
            }
        };
    }

    /**
     * Carries an explicit list of entry ids, which the fragment passes with offset and limit to
     * the bookmark query.
     */
    public static class BookmarkSet extends Set {
        public List<Integer> bookmarks;

        public BookmarkSet(){
            super();
            kind=-2;
            mode=1;
        }
        public BookmarkSet(Set set){
            super(set);
        }
        /**
         * Creates the list lazily, so bookmarks stays null until the first add; duplicate ids are
         * kept.
         */
        public void addBookmark(int i){
           if (bookmarks==null) bookmarks= new ArrayList<>();
           bookmarks.add(i);
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeList(this.bookmarks);
        }

        protected BookmarkSet(Parcel in) {
            super(in);
            this.bookmarks = in.readArrayList(Integer.class.getClassLoader());
        }

        public static final Creator<BookmarkSet> CREATOR = new Creator<BookmarkSet>() {
            @Override
            public BookmarkSet createFromParcel(Parcel source) {
                return new BookmarkSet(source);
            }

            @Override
            public BookmarkSet[] newArray(int size) {
                return new BookmarkSet[size];
            }
        };
    }


    /**
     * Adds two ints; the fragment passes historyCount together with offset and limit to the
     * history query.
     */
    public static class HistorySet extends Set {
        public HistorySet(){
            super();
            kind=-3;
            mode=1;
        }
        public HistorySet(Set set){
            super(set);
        }
        /**
         * Declared after the constructors but, like every field, initialised to 0 before they run.
         */
        public int historyIndex;
        public int historyCount;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Appended after the base fields, in the same order the Parcel constructor reads them.
            dest.writeInt(this.historyIndex);
            dest.writeInt(this.historyCount);
        }

        protected HistorySet(Parcel in) {
            super(in);
            this.historyIndex = in.readInt();
            this.historyCount = in.readInt();
        }

        public static final Creator<HistorySet> CREATOR = new Creator<HistorySet>() {
            @Override
            public HistorySet createFromParcel(Parcel source) {
                return new HistorySet(source);
            }

            @Override
            public HistorySet[] newArray(int size) {
                return new HistorySet[size];
            }
        };
    }
}
