/*
 * Paged data: an item list, page index, page size, and hasMore starting true.
 */
package com.vi.node;

import java.util.ArrayList;

public class PagedResult {

    public ArrayList items=new ArrayList();
    public int pageIndex;
    public int pageSize;
    public boolean hasMore=true;

}
