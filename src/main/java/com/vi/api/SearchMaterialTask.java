/*
 * Parses a search response into a SearchFilter shared with the caller: paging state comes from
 * response.head, and a list of SearchItemNode comes from response.list. run puts a new
 * ResponseParser on the owner, accepts status 801 or 701, and checks the head fields one by one,
 * returning with PARSER_ERR at the first missing one. Only after head and the list array pass
 * these checks does it overwrite the filter's paging fields and clear its results. It then adds
 * one node for each fully populated element. PARSER_SEC carries no payload, so the receiver reads
 * everything from the SearchFilter.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.SearchFilter;
import com.vi.node.SearchItemNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchMaterialTask implements Runnable {
    private final String body;
    /**
     * This is the caller-owned SearchFilter; a successful run overwrites its start, count,
     * loading, finished, query and results fields.
     */
    private final SearchFilter result;
    final SearchMaterialRequest owner;

    SearchMaterialTask(SearchMaterialRequest request, String body, SearchFilter result) {
        this.owner = request;
        this.body = body;
        this.result = result;
    }

    @Override
    public void run() {
        // Each run replaces the owner's parser, so the field refers to the run that started last.
        owner.parser = new ResponseParser();

        JSONObject json = owner.parser.parse(this.body);
        // A null parse result, or any status other than 801 or 701, skips to the final else and
        // sends PARSER_ERR.
        if (json != null && (801 == owner.parser.statusCode || 701 == owner.parser.statusCode)) {
            try {
                // The checks run from the outside in (response, head, then list), and each check
                // returns at once, so no SearchFilter field changes until all of them pass.
                if (!json.has("response")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }

                    return;
                }
                JSONObject response = json.getJSONObject("response");
                if (response == null) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }

                    return;
                }

                // head holds the paging metadata; five keys are required in the order curPage,
                // pageSize, hasMoreResult, hasResult, resultId, and the first absent key stops the
                // run.
                if (!response.has("head")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }
                JSONObject head = response.getJSONObject("head");
                if (head == null) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }

                    return;
                }
                if (!head.has("curPage")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }

                // getInt also converts numeric strings such as "2", but a value that is neither a
                // number nor a numeric string throws JSONException, which the catch handles.
                int curPage = head.getInt("curPage");

                if (!head.has("pageSize")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }
                int pageSize = head.getInt("pageSize");

                if (!head.has("hasMoreResult")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }
                // getBoolean accepts a JSON boolean or the text "true" or "false" in any letter
                // case; any other value throws JSONException.
                boolean hasMoreResult = head.getBoolean("hasMoreResult");

                if (!head.has("hasResult")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }
                boolean hasResult = head.getBoolean("hasResult");

                if (!head.has("resultId")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }
                // NextPageRequest sends a parameter with this same name, resultId, when it asks
                // for later pages.
                String resultId = head.getString("resultId");

                if (!response.has("list")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }

                // A list value that is not an array throws JSONException here and ends in
                // PARSER_ERR through the catch.
                JSONArray downloadList = response.getJSONArray("list");
                if (downloadList != null) {
                    // The head values go into SearchFilter fields with different names: curPage to
                    // start, pageSize to count, hasMoreResult to loading, hasResult to finished
                    // and resultId to query. For example, head {curPage:2, pageSize:20,
                    // hasMoreResult:true, hasResult:true, resultId:"r9"} sets start=2, count=20,
                    // loading=true, finished=true and query="r9".
                    result.start = curPage;
                    result.count = pageSize;
                    result.loading = hasMoreResult;
                    result.finished = hasResult;
                    result.query = resultId;

                    // Old results are dropped only here, after every header check has passed, so
                    // an earlier failure leaves the old list intact. A JSONException inside the
                    // loop, however, leaves the list only partly refilled, while the paging fields
                    // already hold the new page's values.
                    result.results.clear();

                    // Each element needs id, bookType, updateTime, bookName, bookPath, bookSize,
                    // bookName_hl, downloadCounter, averageStar, downloadScore, shareUrl and
                    // fileType as non-blank strings, plus the keys bookDesc and userBaged. If any
                    // of these is missing, only that element is dropped, without error.
                    for (int j = 0; j < downloadList.length(); j++) {
                        JSONObject node = (JSONObject) downloadList.get(j);

                        if (node.has("id")) {
                            String id = node.getString("id");
                            if (!StringUtils.isBlank(id)) {
                                if (node.has("bookType")) {
                                    String bookType = node.getString("bookType");
                                    if (!StringUtils.isBlank(bookType)) {
                                        if (node.has("updateTime")) {
                                            String updateTime = node.getString("updateTime");
                                            if (!StringUtils.isBlank(updateTime)) {
                                                if (node.has("bookName")) {
                                                    String bookName = node.getString("bookName");
                                                    if (!StringUtils.isBlank(bookName)) {
                                                        // bookDesc is the only field allowed to be blank:
                                                        // the key must exist, but a blank value is replaced
                                                        // instead of causing the element to be dropped.
                                                        if (node.has("bookDesc")) {
                                                            String bookDesc = node.getString("bookDesc");
                                                            if (StringUtils.isBlank(bookDesc)) {
                                                                // fallback text from the app resources
                                                                bookDesc = owner.context.getString(2131230958);
                                                            }

                                                            if (node.has("bookPath")) {
                                                                String bookPath = node.getString("bookPath");
                                                                if (!StringUtils.isBlank(bookPath)) {
                                                                    if (node.has("bookSize")) {
                                                                        String bookSize = node.getString("bookSize");
                                                                        if (!StringUtils.isBlank(bookSize)) {
                                                                            // bookName_hl is checked separately from bookName
                                                                            // and is kept in bookNameHl, so an element without
                                                                            // it is dropped even when bookName is present.
                                                                            if (node.has("bookName_hl")) {
                                                                                String bookNameHl = node.getString("bookName_hl");
                                                                                if (!StringUtils.isBlank(bookNameHl)) {
                                                                                    if (node.has("downloadCounter")) {
                                                                                        String downloadCounter = node.getString("downloadCounter");
                                                                                        if (!StringUtils.isBlank(downloadCounter)) {
                                                                                            if (node.has("averageStar")) {
                                                                                                String averageStar = node.getString("averageStar");
                                                                                                if (!StringUtils.isBlank(averageStar)) {
                                                                                                    if (node.has("downloadScore")) {
                                                                                                        String downloadScore = node.getString("downloadScore");
                                                                                                        if (!StringUtils.isBlank(downloadScore)) {
                                                                                                            if (node.has("shareUrl")) {
                                                                                                                String shareUrl = node.getString("shareUrl");
                                                                                                                if (!StringUtils.isBlank(shareUrl)) {
                                                                                                                    if (node.has("fileType")) {
                                                                                                                        String fileType = node.getString("fileType");
                                                                                                                        if (!StringUtils.isBlank(fileType)) {
                                                                                                                            if (node.has("userBaged")) {
                                                                                                                                // userBaged must be a boolean or the text "true" or
                                                                                                                                // "false"; any other value throws JSONException.
                                                                                                                                // That ends the run with PARSER_ERR, and the
                                                                                                                                // elements already added stay in result.results.
                                                                                                                                boolean userBaged = node.getBoolean("userBaged");

                                                                                                                                // The string fields are copied as received; none is
                                                                                                                                // parsed into a number here, so downloadCounter,
                                                                                                                                // averageStar and downloadScore stay strings.
                                                                                                                                SearchItemNode item = new SearchItemNode();
                                                                                                                                item.id = id;        // id
                                                                                                                                item.bookType = bookType;  // book type
                                                                                                                                item.updateTime = updateTime;
                                                                                                                                item.bookName = bookName;  // book name
                                                                                                                                item.bookDesc = bookDesc;  // book description
                                                                                                                                item.bookPath = bookPath;  // book path
                                                                                                                                item.shareUrl = shareUrl;
                                                                                                                                item.bookSize = bookSize;
                                                                                                                                item.bookNameHl = bookNameHl;
                                                                                                                                item.downloadCounter = downloadCounter;
                                                                                                                                item.averageStar = averageStar;
                                                                                                                                item.downloadScore = downloadScore;
                                                                                                                                item.fileType = fileType;           // file type
                                                                                                                                item.userBaged = userBaged ? 1 : 0;         // 1 or 0

                                                                                                                                result.results.add(item);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // This is sent even when every element was filtered out; the receiver then
                    // sees an empty results list next to the updated paging fields.
                    if (owner.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = EventType.PARSER_SEC;
                        owner.handler.sendMessage(msg);
                    }
                } else {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                }
            } catch (JSONException e) {
                // Any JSON type mismatch, whether in the header checks or inside the loop, ends
                // here with PARSER_ERR.
                e.printStackTrace();

                if (owner.handler != null) {
                    owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                }
            }
        } else {
            // Reached for a null parse result or for a status other than 801 and 701.
            if (owner.handler != null) {
                owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
            }
        }
    }
}
