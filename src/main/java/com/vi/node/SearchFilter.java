/*
 * Mutable search progress: query, start, count, loading and finished flags, and an initially empty
 * results list.
 */
package com.vi.node;

import java.util.ArrayList;

public class SearchFilter {

    public ArrayList results=new ArrayList();
    public boolean finished;
    public int count;
    public int start;
    public String query;
    public boolean loading;

}
