package sdk.game.union.ads.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The quality videos that a game offers for sharing to Douyin.
 */
public class VideoShareModel {

    /**
     * One quality video: its server id, its URL and cover, the local file that is played, and how
     * often it has been shown.
     */
    public static class ShareVideoItem implements Parcelable {
        public static final Creator<ShareVideoItem> CREATOR = new Creator<ShareVideoItem>() {
            public ShareVideoItem createFromParcel(Parcel parcel) {
                return new ShareVideoItem(parcel);
            }

            public ShareVideoItem[] newArray(int size) {
                return new ShareVideoItem[size];
            }
        };
        public int id;
        public String path;
        public String videoUrl;
        public String coverImage;
        public int index;

        public ShareVideoItem() {
        }

        protected ShareVideoItem(Parcel parcel) {
            id = parcel.readInt();
            path = parcel.readString();
            videoUrl = parcel.readString();
            coverImage = parcel.readString();
            index = parcel.readInt();
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(id);
            parcel.writeString(path);
            parcel.writeString(videoUrl);
            parcel.writeString(coverImage);
            parcel.writeInt(index);
        }

        public int describeContents() {
            return 0;
        }
    }
}
