/*
 * Parcelable group of items plus tags, a title and a subtitle. The nested Item holds a title, a
 * subtitle and a url. Both types are built only through their protected Parcel constructors. Each
 * type must read its fields in the same order its writeToParcel writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ItemGroup implements Parcelable {
    public static final Creator<ItemGroup> CREATOR = new Creator<ItemGroup>() {
        public ItemGroup createFromParcel(Parcel parcel) {
            return new ItemGroup(parcel);
        }

        public ItemGroup[] newArray(int size) {
            return new ItemGroup[size];
        }
    };
    private List<Item> items;
    private String subtitle;
    private List<String> tags;
    private String title;

    public static class Item implements Parcelable {
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            public Item createFromParcel(Parcel parcel) {
                return new Item(parcel);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
        private String subtitle;
        private String title;
        private String url;

        public int describeContents() {
            return 0;
        }

        /**
         * Reads title, subtitle and url, in the order writeToParcel below writes them.
         */
        protected Item(Parcel parcel) {
            this.title = parcel.readString();
            this.subtitle = parcel.readString();
            this.url = parcel.readString();
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.title);
            parcel.writeString(this.subtitle);
            parcel.writeString(this.url);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads items, tags, title and subtitle in that order. Items are rebuilt through Item.CREATOR,
     * so Item's own write order and read order must also agree.
     */
    protected ItemGroup(Parcel parcel) {
        this.items = parcel.createTypedArrayList(Item.CREATOR);
        this.tags = parcel.createStringArrayList();
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.items);
        parcel.writeStringList(this.tags);
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
    }
}
