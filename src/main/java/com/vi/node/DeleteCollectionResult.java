package com.vi.node;

import java.util.ArrayList;

/**
 * State of one opened news item or material: its identity, the user's collection and vote, the
 * vote counts and the comments loaded so far with their paging.
 */
public class DeleteCollectionResult {
    public String infoId;
    public String infoType;
    public String title;
    public String linkUrl;
    public String shareUrl;

    /**
     * Flags start false and counts 0. liked and unliked are separate fields, so nothing here keeps
     * them exclusive.
     */
    public boolean collected;
    public boolean liked;
    public boolean unliked;
    public int likeNumber;
    public int unlikeNumber;

    /** Shared with the comment list's adapter, so it is cleared and filled in place. */
    public ArrayList comments = new ArrayList();
    /**
     * Both start at 0 until a page is loaded.
     */
    public int curPage;
    public int pageSize;
    /** Paging cursor sent back with the next page. */
    public String updateTime;
    /** Whether more comment pages may follow; true until a page says otherwise. */
    public boolean hasComment = true;
}
