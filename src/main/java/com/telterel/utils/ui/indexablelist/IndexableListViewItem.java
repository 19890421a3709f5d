/*
 * A row wrapper that pairs any object with a view type, its row position and its index in the
 * source list, plus removed and selected flags. Section headers and regular items are made only
 * through the two factories. It is Parcelable: writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor reads them back in that same order.
 */
package com.telterel.utils.ui.indexablelist;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexableListViewItem implements Parcelable {

    public final int type;
    public final Object wrappedObject;
    /**
     * Set by the caller at creation and left mutable; nothing here keeps it in step with the
     * item's index in the list.
     */
    public int position;
    /**
     * -1 for section headers, which have no entry in the source list.
     */
    public int positionInWrappedList;
    public boolean isRemoved;
    public boolean isSelected;

    // type 1 marks a section header, type 0 a regular item
    public static IndexableListViewItem makeSection(Object section, int position) {
        return new IndexableListViewItem(1, section, position, -1);
    }

    public static IndexableListViewItem makeItem(Object item, int position, int positionInWrappedList) {
        return new IndexableListViewItem(0, item, position, positionInWrappedList);
    }

    private IndexableListViewItem(int type, Object wrappedObject, int position, int positionInWrappedList) {
        this.type = type;
        this.wrappedObject = wrappedObject;
        this.position = position;
        this.positionInWrappedList = positionInWrappedList;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the wrapped object is null.
        return wrappedObject.toString();
    }

    protected IndexableListViewItem(Parcel in) {
        // The wrapped object must be of a type that Parcel.writeValue supports, or writing fails;
        // the read order must match writeToParcel exactly.
        wrappedObject = in.readValue(Object.class.getClassLoader());
        type = in.readInt();
        position = in.readInt();
        positionInWrappedList = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isRemoved = in.readByte() != 0;
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(wrappedObject);
        dest.writeInt(type);
        dest.writeInt(position);
        dest.writeInt(positionInWrappedList);
        dest.writeByte((byte) (isRemoved ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are included in the written data.
        return 0;
    }

    public static final Parcelable.Creator<IndexableListViewItem> CREATOR = new Parcelable.Creator<IndexableListViewItem>() {
        @Override
        public IndexableListViewItem createFromParcel(Parcel in) {
            return new IndexableListViewItem(in);
        }

        @Override
        public IndexableListViewItem[] newArray(int size) {
            return new IndexableListViewItem[size];
        }
    };
}
