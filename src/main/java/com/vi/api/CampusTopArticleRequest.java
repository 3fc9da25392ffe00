/*
 * Fetches the top articles for the campus stored under disSchoolId. loadCampusTopArticles sends
 * that int as universityId in a GET to the first server URL through HttpUtil.httpGet and the
 * caller's Handler. fetchCampusTopArticles gives a response body and a caller-owned list to
 * CampusTopArticleTask on a new thread. That task refills the list in place.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;

import java.util.ArrayList;

public class CampusTopArticleRequest {
    private final String baseUrl;
    private final String endpoint;
    private Context context;

    ResponseParser parser;
    Handler handler;

    public CampusTopArticleRequest(Context context, Handler h) {
        this.baseUrl = ServerUrls.urls[0];
        this.endpoint = "app/AppGetCampusTopArticle";

        this.context = context;
        this.handler = h;
    }

    public void loadCampusTopArticles() {
        int universityId = PrefsHelper.getInstance(context).getInt("disSchoolId");
        StringBuffer sb = new StringBuffer(baseUrl + endpoint);
        sb.append("?");
        // The stored int is appended as decimal text, e.g. 37 gives ?universityId=37.
        String universityIdOption = "universityId=" + universityId;
        sb.append(universityIdOption);
        HttpUtil.httpGet(context, sb.toString(), handler, true, true);
    }

    public void fetchCampusTopArticles(String body, ArrayList results) {
        new Thread(new CampusTopArticleTask(this, body, results)).start();
    }
}
