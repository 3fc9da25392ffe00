package com.vi.node;

/**
 * One campus or college news item, named as the server sends it.
 */
public class CampusNewsItem {
    /**
     * Times and ids stay Strings as sent; nothing here parses them.
     */
    public String id;
    public String newsTime;
    public String newsFrom;
    public String newsPicture;
    public String newsContent;
    public String newsType;
    public String newsUrl;
    public String newsTitle;
}
