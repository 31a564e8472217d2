/*
 * Parcelable category of effects that CategoryParser fills through its setters and Android can
 * pass between components. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, because a Parcel is read back by position. Adding, removing or reordering a
 * field on only one side shifts every later value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EffectCategory implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate arrays for parcelled
     * lists.
     */
    public static final Creator<EffectCategory> CREATOR = new Creator<EffectCategory>() {
        public EffectCategory createFromParcel(Parcel parcel) {
            return new EffectCategory(parcel);
        }

        public EffectCategory[] newArray(int size) {
            return new EffectCategory[size];
        }
    };
    private List<Effect> collection;
    private Effect cover;
    private String description;
    private List<String> filters;
    private List<Effect> effects;
    private boolean featured;
    private List<Effect> extraEffects;
    private String iconUrl;
    private String id;
    private String key;
    private String name;
    private String note;
    private List<Effect> promotedEffects;
    private Effect preview;
    private String subtitle;

    /**
     * Returns zero because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public EffectCategory() {
    }

    /**
     * Sets only the six listed fields; every other field keeps its default value.
     */
    public EffectCategory(String id, String name, String key, List<Effect> effects, List<String> filters, String iconUrl) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.effects = effects;
        this.filters = filters;
        this.iconUrl = iconUrl;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCollection(List<Effect> collection) {
        this.collection = collection;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setEffects(List<Effect> effects) {
        this.effects = effects;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Prints only the id, name, key and the collection list.
     */
    public String toString() {
        return "EffectCategoryResponse{id='" + this.id + '\'' + ", name='" + this.name + '\'' + ", key='" + this.key + '\'' + ", collection='" + this.collection + '\'' + '}';
    }

    /**
     * Write order is id, name, key, description, subtitle, cover, preview, the three effect lists,
     * filters, iconUrl, collection, featured and note. The effect lists go through writeTypedList,
     * so Effect must be Parcelable. A null list is written as a marker and is read back as null,
     * not as an empty list.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.key);
        parcel.writeString(this.description);
        parcel.writeString(this.subtitle);
        parcel.writeParcelable(this.cover, i);
        parcel.writeParcelable(this.preview, i);
        parcel.writeTypedList(this.effects);
        parcel.writeTypedList(this.extraEffects);
        parcel.writeTypedList(this.promotedEffects);
        parcel.writeStringList(this.filters);
        parcel.writeString(this.iconUrl);
        parcel.writeTypedList(this.collection);
        // The boolean is stored as one byte: 1 for true and 0 for false.
        parcel.writeByte(this.featured ? (byte) 1 : 0);
        parcel.writeString(this.note);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Effect's class loader is passed
     * for the two single parcelables, and Effect.CREATOR builds each list.
     */
    protected EffectCategory(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.key = parcel.readString();
        this.description = parcel.readString();
        this.subtitle = parcel.readString();
        this.cover = (Effect) parcel.readParcelable(Effect.class.getClassLoader());
        this.preview = (Effect) parcel.readParcelable(Effect.class.getClassLoader());
        this.effects = parcel.createTypedArrayList(Effect.CREATOR);
        this.extraEffects = parcel.createTypedArrayList(Effect.CREATOR);
        this.promotedEffects = parcel.createTypedArrayList(Effect.CREATOR);
        this.filters = parcel.createStringArrayList();
        this.iconUrl = parcel.readString();
        this.collection = parcel.createTypedArrayList(Effect.CREATOR);
        // Any byte other than 1 reads back as false.
        this.featured = parcel.readByte() == (byte) 1;
        this.note = parcel.readString();
    }
}
