/*
 * Stand-in for the Tencent Open SDK's HTTP helper: sends the request with the params as a query
 * (GET) or form (POST) and keeps the reply's body in a.
 */
package com.tencent.open.d;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class f {
    final String a;

    f(String body) {
        this.a = body;
    }

    static f a(Context context, String url, String method, Bundle params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        boolean get = "GET".equalsIgnoreCase(method);
        HttpURLConnection connection = (HttpURLConnection) new URL(
                get && query.length() > 0 ? url + "?" + query : url).openConnection();
        connection.setRequestMethod(get ? "GET" : "POST");
        if (!get) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return new f(body.toString("UTF-8"));
    }
}
