package com.vi.node;

/**
 * One entry of the user's collections.
 */
public class CollectNode {
    /**
     * collectionTime and collectionId are Strings; nothing here parses or checks them.
     */
    public String id;
    public String collectionType;
    public String collectionTitle;
    public String collectionId;
    public String collectionLink;
    public String collectionTime;
}
