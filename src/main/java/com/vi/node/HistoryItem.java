/*
 * Holds a string and a flag; they default to null and false.
 */
package com.vi.node;

public class HistoryItem {

    public boolean history;
    public String text;

}
