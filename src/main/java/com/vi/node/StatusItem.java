/*
 * Result status: a numeric code, message text and a success flag.
 */
package com.vi.node;

public class StatusItem {

    public int code;
    public String message;
    public boolean success;

}
