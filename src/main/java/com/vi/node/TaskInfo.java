/*
 * Named entry with an enabled flag and an int level, defaulting to null, false and 0.
 */
package com.vi.node;

public class TaskInfo {

    public String name;
    public boolean enabled;
    public int level;

}
