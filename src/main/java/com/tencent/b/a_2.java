/*
 * Holds only static fields with fixed initial values and no methods. f comes from
 * com.tencent.b.a.c.a() when the class loads, a and b are d instances built with 2 and 1, and v is
 * volatile. Only a, b, c_3, d and e can be reached from outside the class, and e is public.
 */
package com.tencent.b;

public class a_2 {
    private static com.tencent.b.a.b_2 f = com.tencent.b.a.c.a();
    static d a = new d(2);
    static d b = new d(1);
    private static b_2 g = b_2.APP_LAUNCH;
    private static boolean h = true;
    private static int i = 30000;
    private static int j = 1024;
    private static int k = 30;
    private static int l = 3;
    private static int m = 30;
    static String c_3 = "__HIBERNATE__";
    private static String n = null;
    static String d = "";
    private static int o = 1440;
    private static int p = 1024;
    private static boolean q = true;
    private static long r = 0L;
    private static long s = 300000L;
    public static boolean e = true;
    private static String t = "http://pingma.qq.com:80/mstat/report";
    private static int u = 0;
    private static volatile int v = 0;
    private static int w = 20;
    private static int x = 0;
    private static boolean y = false;
    private static int z = 4096;
    private static boolean A = false;
    private static String B = null;
}
