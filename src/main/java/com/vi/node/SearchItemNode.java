package com.vi.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One study material. Parcelled in the order SearchItemNodeCreator reads: thirteen strings, then
 * userBaged and downloaded.
 */
public class SearchItemNode implements Parcelable {
    /**
     * Android finds the creator only through this public static field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new SearchItemNodeCreator();

    public String id;
    public String bookType;
    public String updateTime;
    public String bookName;
    public String bookDesc;
    public String bookPath;
    public String shareUrl;
    public String bookSize;
    public String bookNameHl;
    public String downloadCounter;
    public String averageStar;
    public String downloadScore;
    public String fileType;
    /** 1 when the material is in the user's bookbag. */
    public int userBaged;
    /** 1 once a download of it has been queued here. */
    public int downloaded;

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match SearchItemNodeCreator's read order exactly. A new field goes
        // in the same place in both, or every later value shifts.
        parcel.writeString(id);
        parcel.writeString(bookType);
        parcel.writeString(updateTime);
        parcel.writeString(bookName);
        parcel.writeString(bookDesc);
        parcel.writeString(bookPath);
        parcel.writeString(shareUrl);
        parcel.writeString(bookSize);
        parcel.writeString(bookNameHl);
        parcel.writeString(downloadCounter);
        parcel.writeString(averageStar);
        parcel.writeString(downloadScore);
        parcel.writeString(fileType);
        // The two ints follow all thirteen strings, userBaged first.
        parcel.writeInt(userBaged);
        parcel.writeInt(downloaded);
    }
}
