/*
 * Holds one preparation step of a recipe. ORMLite stores it in the recipe_preparation_step table,
 * Jackson fills it from JSON, and Android passes it between components as a Parcelable. Text
 * fields and media metadata are plain columns, and the step links to its Recipe through a foreign
 * column. Jackson skips the generated id and the recipe link, so only the database, a Parcel or
 * setRecipe set them. The Parcel constructor must read fields in the same order that writeToParcel
 * writes them.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "recipe_preparation_step")
public class RecipePreparationStep implements Parcelable {

    // Campi BO
    @DatabaseField
    private String value;
    @DatabaseField
    private String duration;
    @DatabaseField
    private String description;
    @DatabaseField
    private String highlight;
    /**
     * The database generates the id on insert, so it stays 0 until the row is created, and it has
     * no setter. With uniqueCombo on both this field and recipe, the pair of id and recipe must be
     * unique in the table.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true, uniqueCombo = true)
    private int id;
    @DatabaseField
    private String videoURL;
    @DatabaseField
    private String imageURL;
    @DatabaseField
    private long mediaTimeStamp;

    @DatabaseField
    private long imageURLSize;
    @DatabaseField
    private long imageURLTimeStamp;
    @DatabaseField
    private long videoURLSize;
    @DatabaseField
    private long videoURLTimeStamp;

    // Collegamento di "alcune" informazioni della tabella con altri obejct
    // STEP ----> RECIPE
    @JsonIgnore
    @DatabaseField(foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Recipe recipe;

    /**
     * ORMLite and Jackson need a no-argument constructor to build the object before they set its
     * fields.
     */
    public RecipePreparationStep() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public int getId() {
        return id;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public long getImageURLSize() {
        return imageURLSize;
    }

    public void setImageURLSize(long imageURLSize) {
        this.imageURLSize = imageURLSize;
    }

    public long getImageURLTimeStamp() {
        return imageURLTimeStamp;
    }

    public void setImageURLTimeStamp(long imageURLTimeStamp) {
        this.imageURLTimeStamp = imageURLTimeStamp;
    }

    public long getVideoURLSize() {
        return videoURLSize;
    }

    public void setVideoURLSize(long videoURLSize) {
        this.videoURLSize = videoURLSize;
    }

    public long getVideoURLTimeStamp() {
        return videoURLTimeStamp;
    }

    public void setVideoURLTimeStamp(long videoURLTimeStamp) {
        this.videoURLTimeStamp = videoURLTimeStamp;
    }

    public long getMediaTimeStamp() {
        return mediaTimeStamp;
    }

    public void setMediaTimeStamp(long mediaTimeStamp) {
        this.mediaTimeStamp = mediaTimeStamp;
    }

    /** Implementazione Parcelable **/

    // COSTRUTTORE

    protected RecipePreparationStep(Parcel in) {
        // The order here matches writeToParcel: the int id, six strings, five longs, then the
        // Recipe. Changing one side without the other shifts every later field.
        id = in.readInt();
        value = in.readString();
        duration = in.readString();
        description = in.readString();
        highlight = in.readString();
        videoURL = in.readString();
        imageURL = in.readString();
        mediaTimeStamp = in.readLong();
        imageURLSize = in.readLong();
        imageURLTimeStamp = in.readLong();
        videoURLSize = in.readLong();
        videoURLTimeStamp = in.readLong();
        // Recipe's class loader is needed to rebuild the nested Parcelable, so the whole linked
        // recipe travels inside each step's parcel.
        recipe=in.readParcelable(Recipe.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
        dest.writeString(duration);
        dest.writeString(description);
        dest.writeString(highlight);
        dest.writeString(videoURL);
        dest.writeString(imageURL);
        dest.writeLong(mediaTimeStamp);
        dest.writeLong(imageURLSize);
        dest.writeLong(imageURLTimeStamp);
        dest.writeLong(videoURLSize);
        dest.writeLong(videoURLTimeStamp);
        dest.writeParcelable(recipe, flags);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special content flags.
        return 0;
    }

    /**
     * Android rebuilds steps and step arrays from a Parcel through this creator, which delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<RecipePreparationStep> CREATOR = new Parcelable.Creator<RecipePreparationStep>() {
        @Override
        public RecipePreparationStep createFromParcel(Parcel in) {
            return new RecipePreparationStep(in);
        }

        @Override
        public RecipePreparationStep[] newArray(int size) {
            return new RecipePreparationStep[size];
        }


    };


}
