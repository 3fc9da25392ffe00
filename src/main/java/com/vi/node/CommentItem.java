package com.vi.node;

/**
 * One comment on a news item or material.
 */
public class CommentItem {
    /**
     * informationId and userId are Strings kept as given, null until set.
     */
    public String id;
    public String informationId;
    public String content;
    public String time;
    public String userId;
    public String userName;
    public String userPhoto;
}
