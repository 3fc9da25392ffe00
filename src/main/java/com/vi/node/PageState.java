/*
 * Paging state: an item list, page index and size; hasMore starts true.
 */
package com.vi.node;

import java.util.ArrayList;

public class PageState {

    public ArrayList items=new ArrayList();
    public int pageIndex;
    public int pageSize;
    public boolean hasMore=true;

}
