package com.vi.node;

/**
 * One file to download: its address and its size in bytes.
 */
public class CacheEntry {

    public long fileSize;
    public String url;

}
