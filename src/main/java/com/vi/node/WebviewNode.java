/*
 * Holds a page's title, url, content and an int type as public fields. writeToParcel writes the
 * three strings first and the int last, so adding a field means changing the writer and the
 * creator together.
 */
package com.vi.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page to show in WebviewActivity. Parcelled in the order WebviewNodeCreator reads.
 */
public class WebviewNode implements Parcelable {
    public static final Parcelable.Creator CREATOR = new WebviewNodeCreator();

    public String title;
    public String url;
    public String content;
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(content);
        parcel.writeInt(type);
    }
}
