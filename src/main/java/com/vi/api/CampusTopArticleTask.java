/*
 * Parses a top-article response into CampusTopNode objects inside a list supplied by the caller,
 * then signals the owning request's Handler. run puts a new ResponseParser on the owner, accepts
 * status 801 or 701, and requires response.campusTopList to be an array. The caller's list is
 * cleared and refilled in place, and the success message carries no payload. The receiver
 * therefore reads the articles from that shared list, which this worker thread writes before
 * PARSER_SEC is sent.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.CampusTopNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampusTopArticleTask implements Runnable {
    private final String body;
    /**
     * This is the same list object the caller passed to fetchCampusTopArticles; this task clears
     * it and appends to it instead of building a new one.
     */
    private final ArrayList results;
    final CampusTopArticleRequest owner;

    CampusTopArticleTask(CampusTopArticleRequest request, String body, ArrayList results) {
        this.owner = request;
        this.body = body;
        this.results = results;
    }

    @Override
    public void run() {
        // Each run replaces the owner's parser, so if runs overlap, the field holds whichever run
        // started last.
        owner.parser = new ResponseParser();

        JSONObject json = owner.parser.parse(this.body);
        // 701 is accepted here alongside 801, unlike CampusInfoTask, which takes 801 only.
        if (json != null && (801 == owner.parser.statusCode || 701 == owner.parser.statusCode)) {
            try {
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

                if (!response.has("campusTopList")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                    return;
                }

                // If campusTopList is not an array, getJSONArray throws JSONException, and the
                // catch below turns it into PARSER_ERR.
                JSONArray campusTopList = response.getJSONArray("campusTopList");
                if (campusTopList != null) {
                    // The list is cleared only after the response shape passes its checks, so an
                    // early PARSER_ERR leaves the previous contents untouched. Once past this
                    // point the old entries are gone, even if a later element throws.
                    results.clear();

                    // An article is kept only if all seven fields (id, title, description,
                    // linkUrl, coverUrl, time and shareUrl) are present and non-blank. For
                    // example, an item with an empty coverUrl is skipped while the items around it
                    // are still added.
                    for (int j = 0; j < campusTopList.length(); j++) {
                        JSONObject node = (JSONObject) campusTopList.get(j);

                        if (node.has("id")) {
                            String id = node.getString("id");
                            if (!StringUtils.isBlank(id)) {
                                if (node.has("title")) {
                                    String title = node.getString("title");
                                    if (!StringUtils.isBlank(title)) {
                                        if (node.has("description")) {
                                            String desc = node.getString("description");
                                            if (!StringUtils.isBlank(desc)) {
                                                if (node.has("linkUrl")) {
                                                    String linkUrl = node.getString("linkUrl");
                                                    if (!StringUtils.isBlank(linkUrl)) {
                                                        if (node.has("coverUrl")) {
                                                            String coverUrl = node.getString("coverUrl");
                                                            if (!StringUtils.isBlank(coverUrl)) {
                                                                if (node.has("time")) {
                                                                    String time = node.getString("time");
                                                                    if (!StringUtils.isBlank(time)) {
                                                                        if (node.has("shareUrl")) {
                                                                            String shareUrl = node.getString("shareUrl");
                                                                            if (!StringUtils.isBlank(shareUrl)) {
                                                                                CampusTopNode item = new CampusTopNode();
                                                                                item.id = id;
                                                                                item.title = title;
                                                                                item.description = desc;
                                                                                item.linkUrl = linkUrl;
                                                                                item.coverUrl = coverUrl;
                                                                                item.time = time;
                                                                                item.shareUrl = shareUrl;
                                                                                results.add(item);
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

                    // PARSER_SEC is sent even when every article was filtered out, so the receiver
                    // may find the list empty on success.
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
                // A JSONException raised inside the loop leaves the list holding only the articles
                // added before it.
                e.printStackTrace();
                if (owner.handler != null) {
                    owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                }
            }
        } else {
            // Reached for a null parse result or any status other than 801 and 701.
            if (owner.handler != null) {
                owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
            }
        }
    }
}
