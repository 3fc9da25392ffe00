/*
 * Mutable record pairing a text label with an index and checked flag.
 */
package com.vi.node;

public class ConfigItem {

    public String label;
    public int index;
    public boolean checked;

}
