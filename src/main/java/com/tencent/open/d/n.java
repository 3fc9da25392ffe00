/*
 * Thread that issues a GET with the given Bundle to a policy-configuration URL and passes the
 * parsed JSONObject to b.a.
 */
package com.tencent.open.d;

import android.os.Bundle;

import org.json.JSONObject;

class n extends Thread {

	final m b;
    final Bundle a;
    
    n(m manager, Bundle params)
    {
        this.b = manager;
        this.a = params;
    }
    
    @Override
    public void run()
    {
        try
        {
            JSONObject policy = v.d(f.a(b.c, "https://cgi.connect.qq.com/qqconnectopen/openapi/policy_conf", "GET", a).a);
            b.a(policy);
        } catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        // This runs whether or not the request threw, so b.g is cleared on every exit.
        b.g = 0;
    }
}
