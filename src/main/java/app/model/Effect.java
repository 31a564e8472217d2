/*
 * A Parcelable model of an effect, its child effects, and the local paths set after download. The
 * write and read orders of the fields must match. Children are written as a typed list through
 * this CREATOR, so nested effects are read recursively. Equality and hash use only the id.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One effect (an MV template, for example): its ids, its file and where that file is zipped and
 * unzipped locally. Two effects with the same id are equal.
 */
public class Effect implements Parcelable {
    /**
     * Android uses this to rebuild effects from a parcel, both the top-level effect and each
     * child.
     */
    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        public Effect createFromParcel(Parcel parcel) {
            return new Effect(parcel);
        }

        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
    private String id;
    private String effectId;
    private String fileName;
    private String fileUrl;
    private int type;
    /**
     * Empty for a new Effect; after unparceling, these lists hold whatever the parcel held.
     */
    private List<String> childIds = new ArrayList<>();
    private List<Effect> children = new ArrayList<>();
    private String path;
    private String zipPath;
    private String unzipPath;

    public Effect() {
    }

    protected Effect(Parcel parcel) {
        id = parcel.readString();
        effectId = parcel.readString();
        fileName = parcel.readString();
        fileUrl = parcel.readString();
        type = parcel.readInt();
        childIds = parcel.createStringArrayList();
        // Each child is read with this same CREATOR, so the nesting can be any depth.
        children = parcel.createTypedArrayList(CREATOR);
        path = parcel.readString();
        zipPath = parcel.readString();
        unzipPath = parcel.readString();
    }

    /**
     * Must write the fields in the same order the Parcel constructor reads them. A new field goes
     * at the same position in both methods.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(effectId);
        parcel.writeString(fileName);
        parcel.writeString(fileUrl);
        parcel.writeInt(type);
        parcel.writeStringList(childIds);
        parcel.writeTypedList(children);
        parcel.writeString(path);
        parcel.writeString(zipPath);
        parcel.writeString(unzipPath);
    }

    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEffectId() {
        return effectId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * 1 is a composite effect, made of its children.
     */
    public int getType() {
        return type;
    }

    public List<String> getChildIds() {
        return childIds;
    }

    public void setChildren(List<Effect> children) {
        this.children = children;
    }

    /**
     * The folder of the unzipped effect.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    @Override
    public boolean equals(Object o) {
        // An effect with a null id equals nothing, not even itself.
        return o instanceof Effect && id != null && id.equals(((Effect) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals because effects with a null id
        // are never equal.
        return id == null ? 0 : id.hashCode();
    }
}
