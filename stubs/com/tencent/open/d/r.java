/*
 * Stand-in for the Tencent Open SDK's thread pool.
 */
package com.tencent.open.d;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class r {
    static final Executor a = Executors.newCachedThreadPool();
}
