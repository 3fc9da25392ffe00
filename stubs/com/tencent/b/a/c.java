/*
 * Stand-in for the Tencent SDK's log factory: hands out the one shared log sink.
 */
package com.tencent.b.a;

public class c {
    private static final b_2 sink = new b_2("MtaSDK");

    public static b_2 a() {
        return sink;
    }
}
