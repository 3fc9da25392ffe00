/*
 * Sends a material search for the stored user and campus, and hands the reply to
 * SearchMaterialTask. searchMaterials reads userId and disSchoolId through PrefsHelper and puts
 * userId, queryStr and universityId on the first server URL. It then passes the GET to
 * HttpUtil.httpGet with the caller's Handler. searchMaterialsAsync runs SearchMaterialTask on a
 * new thread to parse a response body into the given SearchFilter.
 */
package com.vi.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.SearchFilter;

public class SearchMaterialRequest {

    private final String baseUrl;
    private final String endpoint;
    Context context;

    ResponseParser parser;
    Handler handler;

    public SearchMaterialRequest(Context context, Handler h) {
        this.baseUrl = ServerUrls.urls[0];
        this.endpoint = "app/AppSearchDownloadMaterial";

        this.context = context;
        this.handler = h;
    }

    public void searchMaterials(String queryStr) {
        String userId = PrefsHelper.getInstance(context).getString("userId");
        int universityId = PrefsHelper.getInstance(context).getInt("disSchoolId");

        StringBuffer sb = new StringBuffer(baseUrl + endpoint);
        sb.append("?");
        // A blank userId or query still sends its key with an empty value, so the URL always
        // carries all three parameters, e.g. ...?userId=&queryStr=&universityId=3.
        String userIdOption = "userId=";
        if (!StringUtils.isBlank(userId)) {
            userIdOption += userId;
        }
        sb.append(userIdOption);
        sb.append("&");
        // The query text is URL-encoded, so spaces, & and Chinese characters reach the server.
        String queryStrOption = "queryStr=";
        if (!StringUtils.isBlank(queryStr)) {
            queryStrOption += Uri.encode(queryStr);
        }
        sb.append(queryStrOption);
        sb.append("&");
        String universityIdOption = "universityId=" + universityId;
        sb.append(universityIdOption);

        HttpUtil.httpGet(context, sb.toString(), handler, true, true);
    }

    public void searchMaterialsAsync(String body, SearchFilter results) {
        new Thread(new SearchMaterialTask(this, body, results)).start();
    }
}
