/*
 * Requests another page of an earlier material search. loadNextPage adds resultId, curPage and
 * pageSize to the first server URL and sends the GET through HttpUtil.httpGet with the caller's
 * Handler. loadNextPageAsync hands a response body and a SearchFilter to SearchRunnable on a new
 * thread.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.SearchFilter;

public class NextPageRequest {
    private final String baseUrl;
    private final String endpoint;
    Context context;

    ResponseParser parser;
    Handler handler;

    public NextPageRequest(Context context, Handler h) {
        this.baseUrl = ServerUrls.urls[0];
        this.endpoint = "app/AppNextDownloadMaterialPage";

        this.context = context;
        this.handler = h;
    }

    public void loadNextPage(String resultId, int curPage, int pageSize) {
        StringBuffer sb = new StringBuffer(baseUrl + endpoint);
        sb.append("?");
        // A blank resultId still sends an empty resultId= parameter, and both ints go in as
        // decimal text. For example, loadNextPage("r1", 2, 20) requests
        // ...?resultId=r1&curPage=2&pageSize=20.
        String resultIdOptions = "resultId=";
        if (!StringUtils.isBlank(resultId)) {
            resultIdOptions += resultId;
        }
        sb.append(resultIdOptions);
        sb.append("&");

        String curPageOptions = "curPage=" + curPage;
        sb.append(curPageOptions);
        sb.append("&");

        String pageSizeOptions = "pageSize=" + pageSize;
        sb.append(pageSizeOptions);

        HttpUtil.httpGet(context, sb.toString(), handler, true, true);
    }

    public void loadNextPageAsync(String body, SearchFilter results) {
        new Thread(new SearchRunnable(this, body, results)).start();
    }
}
