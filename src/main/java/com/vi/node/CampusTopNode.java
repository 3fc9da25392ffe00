package com.vi.node;

/**
 * One top article of the home page.
 */
public class CampusTopNode {
    /**
     * All Strings; time and the URLs are kept unparsed, null until set.
     */
    public String id;
    public String title;
    public String description;
    public String linkUrl;
    public String coverUrl;
    public String time;
    public String shareUrl;
}
