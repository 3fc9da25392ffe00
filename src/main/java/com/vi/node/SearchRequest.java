package com.vi.node;

import java.util.ArrayList;

/**
 * Search parameters with paging by offset and limit; items starts empty.
 */
public class SearchRequest {

    public String keyword;
    public String category;
    public int offset;
    public int limit;
    public int sortOrder;
    public ArrayList items=new ArrayList();

}
