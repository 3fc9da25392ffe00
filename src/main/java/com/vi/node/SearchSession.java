/*
 * Holds two independent SearchState objects and an int selected starting at 0.
 */
package com.vi.node;

public class SearchSession {

    public SearchState left=new SearchState();
    public SearchState right=new SearchState();
    public int selected=0;

}
