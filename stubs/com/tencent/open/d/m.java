/*
 * Stand-in for the Tencent Open SDK's settings manager: keeps the context, the fetch state and the
 * last policy that n fetched.
 */
package com.tencent.open.d;

import android.content.Context;

import org.json.JSONObject;

class m {
    final Context c;
    /** 1 while a policy fetch runs, 0 otherwise. */
    volatile int g;
    JSONObject policy;

    m(Context context) {
        this.c = context;
    }

    void a(JSONObject policy) {
        this.policy = policy;
    }
}
