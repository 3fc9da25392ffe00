/*
 * Aggregates a HistoryItem, two untyped lists and a SearchRequest, all created eagerly so none
 * starts null.
 */
package com.vi.node;

import java.util.ArrayList;

public class SearchResult {

    public HistoryItem info=new HistoryItem();
    public ArrayList nodes=new ArrayList();
    public ArrayList children=new ArrayList();
    public SearchRequest query=new SearchRequest();

}
