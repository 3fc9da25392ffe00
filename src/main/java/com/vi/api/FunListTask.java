/*
 * Parses a function-link list response into AppInfo entries held in a caller-supplied list, then
 * signals through the handler field of its CampusFunctionLinkFetcher owner. run applies the same
 * checks as the other tasks here, using nested else-if branches instead of early returns. It
 * checks for status 801 or 701, then a response object, then a funList array. Each usable element
 * becomes one AppInfo, and PARSER_SEC is then sent with no payload. A failed check or a
 * JSONException sends PARSER_ERR instead.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FunListTask implements Runnable {
    private final String body;
    /**
     * This is the list passed in by the caller; it is cleared and refilled in place, and the
     * receiver of PARSER_SEC reads the results from it.
     */
    private final ArrayList results;
    final CampusFunctionLinkFetcher owner;

    FunListTask(CampusFunctionLinkFetcher request, String body, ArrayList results) {
        this.owner = request;
        this.body = body;
        this.results = results;
    }

    @Override
    public void run() {
        // A fresh parser is stored on the owner on every run, so the owner's parser field always
        // refers to the most recent request's parser.
        owner.parser = new ResponseParser();
        JSONObject json = owner.parser.parse(body);
        if (json != null && (801 == owner.parser.statusCode || 701 == owner.parser.statusCode)) {
            // Any JSONException from getJSONObject, getJSONArray or getString below reaches the
            // single catch and becomes PARSER_ERR.
            try {
                if (!json.has("response")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }
                } else {
                    JSONObject response = json.getJSONObject("response");
                    if (response == null) {
                        if (owner.handler != null) {
                            owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                        }
                    } else if (!response.has("funList")) {
                        if (owner.handler != null) {
                            owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                        }
                    } else {
                        JSONArray funList = response.getJSONArray("funList");
                        if (funList != null) {
                            // The list is cleared only after funList proves to be an array, so
                            // earlier failures keep the old entries. A JSONException inside the
                            // loop leaves the list only partly refilled.
                            results.clear();
                            for (int j = 0; j < funList.length(); j++) {
                                JSONObject node = (JSONObject) funList.get(j);
                                // An element is kept only if id, funcName, imgUrl and funcUrl are
                                // all present and non-blank; otherwise it is skipped without
                                // error.
                                if (node.has("id")) {
                                    String id = node.getString("id");
                                    if (!StringUtils.isBlank(id)) {
                                        if (node.has("funcName")) {
                                            String funcName = node.getString("funcName");
                                            if (!StringUtils.isBlank(funcName)) {
                                                if (node.has("imgUrl")) {
                                                    String imgUrl = node.getString("imgUrl");
                                                    if (!StringUtils.isBlank(imgUrl)) {
                                                        if (node.has("funcUrl")) {
                                                            String funcUrl = node.getString("funcUrl");
                                                            if (!StringUtils.isBlank(funcUrl)) {
                                                                // AppInfo's fields are filled by position, not by
                                                                // their names: name gets the id, path the function
                                                                // name, type the image URL and extra the function
                                                                // URL. Readers of the list must follow this mapping;
                                                                // for example, funcUrl is found in app.extra.
                                                                AppInfo app = new AppInfo();
                                                                app.name = id;
                                                                app.path = funcName;
                                                                app.type = imgUrl;
                                                                app.extra = funcUrl;
                                                                results.add(app);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Success is reported even if every element was skipped and the list
                            // ends up empty.
                            if (owner.handler != null) {
                                Message msg = Message.obtain();
                                msg.what = EventType.PARSER_SEC;
                                owner.handler.sendMessage(msg);
                            }
                        } else if (owner.handler != null) {
                            owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (owner.handler != null) {
                    owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                }
            }
        } else if (owner.handler != null) {
            // Reached for a null parse result or for a status other than 801 or 701.
            owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
        }
    }
}
