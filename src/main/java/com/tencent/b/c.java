/*
 * Declares only private static state and no methods: two concurrent maps a and g, mostly volatile
 * scalars, and h taken from com.tencent.b.a.c.a() at class load.
 */
package com.tencent.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class c {
    private static volatile Map a = new ConcurrentHashMap<>();
    private static volatile long b = 0L;
    private static volatile long c_3 = 0L;
    private static volatile int d = 0;
    private static volatile String e = "";
    private static volatile String f = "";
    private static Map g = new ConcurrentHashMap<>();
    private static com.tencent.b.a.b_2 h = com.tencent.b.a.c.a();
    private static Thread.UncaughtExceptionHandler i = null;
    private static volatile boolean j = true;
}
