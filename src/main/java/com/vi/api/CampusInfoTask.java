/*
 * Turns a campus-list response into groups of campus entries and reports the outcome to the owning
 * request's Handler. run parses the body with a new ResponseParser, stores that parser on the
 * owner, and goes on only when parse returns an object and statusCode is 801. It then walks
 * response.universityList, whose keys name groups and whose values are arrays of objects with id
 * and name. It builds one ItemGroup per non-blank key, holding one StatusItem per usable entry.
 * Success posts PARSER_SEC with the list of groups as msg.obj; each early exit sends PARSER_ERR
 * when a handler is set.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.ItemGroup;
import com.vi.node.StatusItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampusInfoTask implements Runnable {
    private final String body;
    final CampusInfoRequest owner;

    CampusInfoTask(CampusInfoRequest request, String body) {
        this.owner = request;
        this.body = body;
    }

    @Override
    public void run() {
        ArrayList results = new ArrayList();

        ResponseParser parser = new ResponseParser();
        // The owner's parser field points at this run's parser even when the parse then fails.
        owner.parser = parser;

        JSONObject json = parser.parse(this.body);
        // Only status 801 is accepted here, whereas the article, function-list and search tasks
        // also accept 701.
        if (json != null && 801 == parser.statusCode) {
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

                if (!response.has("universityList")) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }

                    return;
                }

                // universityList must be an object keyed by group name, e.g. {"A": [...], "B":
                // [...]}; any other value type throws JSONException, and the catch turns that into
                // PARSER_ERR.
                JSONObject universityList = response.getJSONObject("universityList");
                if (universityList == null) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                    }

                    return;
                }

                // get keys
                Iterator<String> iter = universityList.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Blank keys are skipped quietly instead of failing the whole response.
                    if (!StringUtils.isBlank(key)) {
                        // The group is looked up under its own key, and shown without spaces.
                        ItemGroup itemGroup = new ItemGroup();
                        itemGroup.keyword = key.replace(" ", "");

                        if (!universityList.has(key)) {
                            if (owner.handler != null) {
                                owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                            }
                            return;
                        }

                        JSONArray universityArray = universityList.getJSONArray(key);
                        if (universityArray == null) {
                            if (owner.handler != null) {
                                owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                            }
                            return;
                        }

                        // An entry becomes a StatusItem only when id and name are both present and
                        // non-blank; other entries are dropped without error. A group whose
                        // entries were all dropped is still added, with no children.
                        for (int i = 0; i < universityArray.length(); i++) {
                            JSONObject universityObj = (JSONObject) universityArray.get(i);

                            if (universityObj.has("id")) {
                                String id = universityObj.getString("id");
                                if (!StringUtils.isBlank(id)) {
                                    if (universityObj.has("name")) {
                                        String name = universityObj.getString("name");
                                        if (!StringUtils.isBlank(name)) {
                                            name = name.replace(" ", "");
                                            StatusItem item = new StatusItem();
                                            // id must be a decimal integer string, e.g. "1024"
                                            // gives code 1024, and every space is removed from the
                                            // name, so "North Campus" becomes "NorthCampus".
                                            item.code = Integer.valueOf(id);
                                            item.message = name;
                                            itemGroup.children.add(item);
                                        }
                                    }
                                }
                            }
                        }

                        results.add(itemGroup);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (owner.handler != null) {
                    owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
                }
                return;
            }

            if (owner.handler != null) {
                Message msg = Message.obtain();
                // An empty universityList, or one with only blank keys, yields no groups and so
                // reports PARSER_ERR; groups with zero children still count as success.
                if (results != null && results.size() > 0) {
                    msg.what = EventType.PARSER_SEC;
                    msg.obj = results;
                } else {
                    msg.what = EventType.PARSER_ERR;
                }
                owner.handler.sendMessage(msg);
            }

        } else {
            // Reached when parse returns null or the status is anything other than 801.
            if (owner.handler != null) {
                owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
            }
        }
    }
}
