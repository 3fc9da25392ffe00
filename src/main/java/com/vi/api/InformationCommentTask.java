/*
 * Parses one page of comments on a worker thread into the caller's DeleteCollectionResult and
 * signals through the InformationCommentRequest handler. Status 801 or 701 is accepted.
 * response.head must hold curPage, pageSize, a non-blank updateTime and hasComment, and
 * response.commentList must be present; otherwise PARSER_ERR is posted and result is left
 * unchanged. Once all of that passes, the head values are stored and each usable comment is
 * appended to result.comments. An empty PARSER_SEC then tells the handler to read the result.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.CommentItem;
import com.vi.node.DeleteCollectionResult;

class InformationCommentTask implements Runnable {

	final InformationCommentRequest request;
	private final String body;
	private final DeleteCollectionResult result;
	
	InformationCommentTask(InformationCommentRequest request, String body, DeleteCollectionResult result) {
		this.request = request;
		this.body = body;
		this.result = result;
	}
	
	@Override
	public void run() {
		ResponseParser parser = new ResponseParser();
		request.parser = parser;
		JSONObject json = parser.parse(body);
		// Status codes other than 801 and 701 are treated as errors, whatever the body holds.
		if (json == null || (801 != parser.statusCode && 701 != parser.statusCode)) {
			if (request.handler != null) {
				request.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
			return;
		}
		
		try {
			if (!json.has("response")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			JSONObject response = json.getJSONObject("response");
			if (response == null) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			if (!response.has("head")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			JSONObject head = response.getJSONObject("head");
			if (!head.has("curPage")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			int curPage = head.getInt("curPage");
			if (!head.has("pageSize")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			int pageSize = head.getInt("pageSize");
			if (!head.has("updateTime")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			String updateTime = head.getString("updateTime");
			// A blank updateTime fails the whole page, not just this field.
			if (StringUtils.isBlank(updateTime)) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			if (!head.has("hasComment")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			boolean hasComment = head.getBoolean("hasComment");
			
			if (!response.has("commentList")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			JSONArray commentList = response.getJSONArray("commentList");
			if (commentList == null) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			// The head is written before the loop. A JSONException on a later element leaves it
			// set, with only the earlier comments appended, while PARSER_ERR is reported.
			result.curPage = curPage;
			result.pageSize = pageSize;
			// Spaces are stripped, so "a b" is stored as "ab"; the raw value is not kept.
			result.updateTime = updateTime.replace(" ", "");
			result.hasComment = hasComment;
			
			// Comments accumulate: the list is not cleared here, so loading several pages into one
			// result keeps all earlier items.
			for (int i = 0; i < commentList.length(); ++i) {
				JSONObject comment = (JSONObject)commentList.get(i);
				
				if (!comment.has("comment")) {
					continue;
				}
				
				String content = comment.getString("comment");
				if (StringUtils.isBlank(content)) {
					continue;
				}
				
				if (!comment.has("commentTime")) {
					continue;
				}
				
				String time = comment.getString("commentTime");
				if (StringUtils.isBlank(time)) {
					continue;
				}
				
				// id, informationId, userId and userPhoto only need to be present, and blank
				// values are kept. comment, commentTime and userName must be non-blank.
				if (!comment.has("id")) {
					continue;
				}
				
				String id = comment.getString("id");
				
				if (!comment.has("informationId")) {
					continue;
				}
				
				String informationId = comment.getString("informationId");
				
				if (!comment.has("userId")) {
					continue;
				}
				
				String userId = comment.getString("userId");
				
				if (!comment.has("userName")) {
					continue;
				}
				
				String userName = comment.getString("userName");
				if (StringUtils.isBlank(userName)) {
					continue;
				}
				
				if (!comment.has("userPhoto")) {
					continue;
				}
				
				String userPhoto = comment.getString("userPhoto");
				
				CommentItem item = new CommentItem();
				item.content = content;
				item.time = time;
				item.id = id;
				item.informationId = informationId;
				item.userId = userId;
				item.userName = userName;
				item.userPhoto = userPhoto;
				result.comments.add(item);
			}
			
			// An empty or fully skipped commentList still counts as success.
			if (request.handler != null) {
				Message msg = Message.obtain();
				msg.what = EventType.PARSER_SEC;
				request.handler.sendMessage(msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if (request.handler != null) {
				request.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
