package com.vi.node;

import android.os.Parcel;
import android.os.Parcelable;

class SearchItemNodeCreator implements Parcelable.Creator
{

    /**
     * Reads fields in exactly the order the writer put them; thirteen strings, then two ints. Any
     * change to the order on one side corrupts every later field.
     */
    public SearchItemNode readNode(Parcel parcel)
    {
        SearchItemNode searchitemnode = new SearchItemNode();
        searchitemnode.title = parcel.readString();
        searchitemnode.link = parcel.readString();
        searchitemnode.imageUrl = parcel.readString();
        searchitemnode.summary = parcel.readString();
        searchitemnode.source = parcel.readString();
        searchitemnode.author = parcel.readString();
        searchitemnode.category = parcel.readString();
        searchitemnode.date = parcel.readString();
        searchitemnode.size = parcel.readString();
        searchitemnode.type = parcel.readString();
        searchitemnode.extra = parcel.readString();
        searchitemnode.icon = parcel.readString();
        searchitemnode.tag = parcel.readString();
        searchitemnode.position = parcel.readInt();
        searchitemnode.count = parcel.readInt();
        return searchitemnode;
    }

    /**
     * Returns an array of the requested length with all slots null.
     */
    public SearchItemNode[] createArray(int i)
    {
        return new SearchItemNode[i];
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
