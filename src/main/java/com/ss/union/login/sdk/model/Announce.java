/*
 * Carries one announcement from the notices reply. parseList builds Announce objects from JSON,
 * and Parcelable lets them pass between components. The Parcel constructor and writeToParcel copy
 * the same seventeen fields in one fixed order, and CREATOR rebuilds an object from a Parcel
 * through that constructor.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One announcement from the notices reply. parseList reads data.list, each item with the keys
 * id, model_id, type (Type values), rate (1 once a day, 2 once, else every 2 hours), title, url,
 * image, content, image_link, image_last_link, content_last_link, download_url, file_name,
 * package_name, app_name, agree_button_text, agreement_text.
 */
public class Announce implements Parcelable {

    /**
     * Each constant's value matches a number in the type field. The field itself stays an int, so
     * a number the reply sends that no constant has is kept as it is and simply matches no
     * constant.
     */
    public enum Type {
        ANNOUNCE(1),
        UPDATE_VERSION(2),
        USER_AGGREMENT(3);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }

    public long id;
    public long modelId;
    public int type;
    public int rate;
    public String title;
    public String url;
    public String image;
    public String content;
    public String imageLink;
    public String imageLastLink;
    public String contentLastLink;
    public String downloadUrl;
    public String fileName;
    public String packageName;
    public String appName;
    public String agreeButtonText;
    public String agreementText;

    public Announce() {
    }

    /**
     * Never returns null. A null data, or a missing or non-array list, gives an empty list. Array
     * items that are not objects are skipped, so the result can be shorter than the array.
     */
    public static ArrayList<Announce> parseList(JSONObject data) {
        ArrayList<Announce> list = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("list");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Announce announce = new Announce();
            // The opt getters never throw: a missing number reads as 0 and a missing string as an
            // empty string, so no String field of a parsed item is null.
            announce.id = item.optLong("id");
            announce.modelId = item.optLong("model_id");
            announce.type = item.optInt("type");
            announce.rate = item.optInt("rate");
            announce.title = item.optString("title");
            announce.url = item.optString("url");
            announce.image = item.optString("image");
            announce.content = item.optString("content");
            announce.imageLink = item.optString("image_link");
            announce.imageLastLink = item.optString("image_last_link");
            announce.contentLastLink = item.optString("content_last_link");
            announce.downloadUrl = item.optString("download_url");
            announce.fileName = item.optString("file_name");
            announce.packageName = item.optString("package_name");
            announce.appName = item.optString("app_name");
            announce.agreeButtonText = item.optString("agree_button_text");
            announce.agreementText = item.optString("agreement_text");
            list.add(announce);
        }
        return list;
    }

    /**
     * Must read in exactly the order writeToParcel writes, so a new field has to be added at the
     * same place in both.
     */
    protected Announce(Parcel in) {
        id = in.readLong();
        modelId = in.readLong();
        type = in.readInt();
        rate = in.readInt();
        title = in.readString();
        url = in.readString();
        image = in.readString();
        content = in.readString();
        imageLink = in.readString();
        imageLastLink = in.readString();
        contentLastLink = in.readString();
        downloadUrl = in.readString();
        fileName = in.readString();
        packageName = in.readString();
        appName = in.readString();
        agreeButtonText = in.readString();
        agreementText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(modelId);
        dest.writeInt(type);
        dest.writeInt(rate);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(content);
        dest.writeString(imageLink);
        dest.writeString(imageLastLink);
        dest.writeString(contentLastLink);
        dest.writeString(downloadUrl);
        dest.writeString(fileName);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(agreeButtonText);
        dest.writeString(agreementText);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable; the platform calls it to rebuild an Announce, or an array of them,
     * from a Parcel.
     */
    public static final Creator<Announce> CREATOR = new Creator<Announce>() {
        @Override
        public Announce createFromParcel(Parcel in) {
            return new Announce(in);
        }

        @Override
        public Announce[] newArray(int size) {
            return new Announce[size];
        }
    };
}
