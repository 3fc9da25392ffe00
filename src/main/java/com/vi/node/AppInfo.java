/*
 * Plain data holder with four public string fields and no behavior.
 */
package com.vi.node;

public class AppInfo {

    public String name;
    public String path;
    public String extra;
    public String type;

}
