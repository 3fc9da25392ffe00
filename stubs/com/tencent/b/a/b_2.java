/*
 * Stand-in for the Tencent SDK's log sink, which is not served by any registry. The SDK files
 * under src/main/java/com/tencent/b only keep a reference to it.
 */
package com.tencent.b.a;

public class b_2 {
    private final String tag;

    b_2(String tag) {
        this.tag = tag;
    }

    public String tag() {
        return tag;
    }
}
