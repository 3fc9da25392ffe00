package com.vi.node;

import java.util.ArrayList;

/**
 * A campus calendar: today's date, week and message, and its dated links; links starts empty.
 */
public class SearchRequest {

    public String week;
    public String message;
    public int year;
    public int month;
    public int day;
    public ArrayList links=new ArrayList();

}
