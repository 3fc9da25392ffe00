/*
 * Rebuilds SearchItemNode objects from a Parcel for Android's Parcelable machinery. The raw-typed
 * interface methods createFromParcel and newArray only delegate to the typed readNode and
 * createArray. Callers going through Parcelable.Creator therefore get SearchItemNode instances,
 * typed as Object.
 */
package com.vi.node;

import android.os.Parcel;
import android.os.Parcelable;

class SearchItemNodeCreator implements Parcelable.Creator
{

    /**
     * Reads thirteen strings and then two ints in a fixed sequence. Anything writing this node
     * into a Parcel must use the same order and types, or values shift into the wrong fields or
     * the reads fail.
     */
    public SearchItemNode readNode(Parcel parcel)
    {
        SearchItemNode searchitemnode = new SearchItemNode();
        searchitemnode.id = parcel.readString();
        searchitemnode.bookType = parcel.readString();
        searchitemnode.updateTime = parcel.readString();
        searchitemnode.bookName = parcel.readString();
        searchitemnode.bookDesc = parcel.readString();
        searchitemnode.bookPath = parcel.readString();
        searchitemnode.shareUrl = parcel.readString();
        searchitemnode.bookSize = parcel.readString();
        searchitemnode.bookNameHl = parcel.readString();
        searchitemnode.downloadCounter = parcel.readString();
        searchitemnode.averageStar = parcel.readString();
        searchitemnode.downloadScore = parcel.readString();
        searchitemnode.fileType = parcel.readString();
        // These two int reads must come last, after every string, because the read order follows
        // the write order.
        searchitemnode.userBaged = parcel.readInt();
        searchitemnode.downloaded = parcel.readInt();
        return searchitemnode;
    }

    /**
     * Returns an array of the requested length whose slots are all null.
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
