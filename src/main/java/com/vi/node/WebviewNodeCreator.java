/*
 * Rebuilds WebviewNode objects from a Parcel for Android's Parcelable machinery. The raw interface
 * methods only forward to the typed readNode and createArray.
 */
package com.vi.node;

import android.os.Parcel;
import android.os.Parcelable;

class WebviewNodeCreator implements Parcelable.Creator
{

    /**
     * Reads three strings and then one int. Any writer must use this same order, or values end up
     * in the wrong fields.
     */
    public WebviewNode readNode(Parcel parcel)
    {
        WebviewNode webviewnode = new WebviewNode();
        webviewnode.title = parcel.readString();
        webviewnode.url = parcel.readString();
        webviewnode.content = parcel.readString();
        webviewnode.type = parcel.readInt();
        return webviewnode;
    }

    public WebviewNode[] createArray(int i)
    {
        return new WebviewNode[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readNode(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return createArray(i);
    }
}
