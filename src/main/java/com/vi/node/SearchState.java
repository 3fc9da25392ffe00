/*
 * Progress of one search: query, start, count, flags, and an initially empty results list.
 */
package com.vi.node;

import java.util.ArrayList;

public class SearchState {

    public String query;
    public int count;
    public int start;
    public ArrayList results=new ArrayList();
    public boolean loading;
    public boolean finished;

}
