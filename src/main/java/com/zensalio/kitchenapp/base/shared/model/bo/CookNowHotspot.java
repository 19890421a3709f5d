/*
 * Holds one hotspot of a cook now picture: a description, an order value and eagerly loaded icon
 * rows, linked to its CookNowDetails parent by a foreign id column. Jackson fills it from server
 * JSON, and ORMLite stores it in cook_now_hotspot. A parcel carries id, description, order and the
 * icons, but not the parent, so a hotspot read from a parcel has cookNowDetails null.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One hotspot of a cook now picture: its text, its place in the order and its icons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "cook_now_hotspot")
public class CookNowHotspot implements Parcelable {

    /**
     * Set by the database when the row is created and 0 before that; Jackson never reads or writes
     * it.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String description;
    @DatabaseField
    private int order;

    // HOTSPOT ----> ICONS
    @ForeignCollectionField(eager = true, maxEagerLevel = 3)
    private Collection<HotspotIcon> icons;

    // HOTSPOT ----> COOK NOW
    @JsonIgnore
    @DatabaseField(foreign = true)
    private CookNowDetails cookNowDetails;

    public CookNowHotspot() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Collection<HotspotIcon> getIcons() {
        return icons;
    }

    public void setIcons(Collection<HotspotIcon> icons) {
        this.icons = icons;
    }

    /**
     * ORMLite writes the id of the given object into this row's foreign column, so it is this link
     * that ties the hotspot to its parent.
     */
    public void setCookNowDetails(CookNowDetails cookNowDetails) {
        this.cookNowDetails = cookNowDetails;
    }

    /** Implementazione Parcelable **/

    protected CookNowHotspot(Parcel in) {
        id = in.readInt();
        description = in.readString();
        order = in.readInt();
        // The icons come back as an ArrayList rather than an ORMLite collection, and each icon has
        // hotspot null because HotspotIcon does not parcel that link.
        icons = in.readArrayList(HotspotIcon.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeInt(order);
        // The icons are copied into an ArrayList because writeList takes a List while the field
        // may be any Collection, such as ORMLite's eager collection; null is written as null and
        // reads back as null.
        dest.writeList(icons != null ? new ArrayList<>(icons) : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CookNowHotspot> CREATOR = new Parcelable.Creator<CookNowHotspot>() {
        @Override
        public CookNowHotspot createFromParcel(Parcel in) {
            return new CookNowHotspot(in);
        }

        @Override
        public CookNowHotspot[] newArray(int size) {
            return new CookNowHotspot[size];
        }
    };
}
