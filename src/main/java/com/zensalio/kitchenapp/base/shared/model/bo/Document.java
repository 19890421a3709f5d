/*
 * Holds the title of a document, linked to its Product by a foreign id column in the document
 * table, and Jackson reads the title from server JSON. Only id and title go into a parcel, so a
 * document read from a parcel has product null.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A document listed on the product page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "document")
public class Document implements Parcelable {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String title;

    // DOCUMENT ----> PRODUCT
    @JsonIgnore
    @DatabaseField(foreign = true)
    private Product product;

    public Document() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * ORMLite stores the id of the given product in this row, and that id is what fills the
     * product's eager documents collection.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /** Implementazione Parcelable **/

    protected Document(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
