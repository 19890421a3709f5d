/*
 * Maps an attachment row to the attachment table through ORMLite, and fills it from JSON through
 * Jackson, which skips unknown fields as well as id and product. As a Parcelable it carries only
 * id, name and description, so an unparcelled copy has no product link.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attachment listed on the product page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "attachment")
public class Attachment implements Parcelable {

    /**
     * The database generates this on insert, and it is ignored in JSON, so server data never sets
     * it.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;

    // ATTACHMENT ----> PRODUCT
    @JsonIgnore
    @DatabaseField(foreign = true)
    private Product product;

    public Attachment() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * JSON never fills product, so this setter is the only shown way to set the foreign key to the
     * owning product.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /** Implementazione Parcelable **/

    protected Attachment(Parcel in) {
        // Reads in the same order that writeToParcel writes (id, name, description); changing one
        // order without the other breaks unparcelling.
        id = in.readInt();
        name = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
