package com.vi.node;

/**
 * Cache entry keyed by string; timestamp is a long and defaults to zero.
 */
public class CacheEntry {

    public long timestamp;
    public String key;

}
