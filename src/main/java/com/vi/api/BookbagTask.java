/*
 * Parses a book bag response body on a background thread and stores its parser in the owner. It
 * requires the paging head and bookList, copies the head into the caller's PagedResult and appends
 * each complete book entry. It then posts PARSER_SEC to the owner's handler, or PARSER_ERR at the
 * first failed check or JSONException.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.BagNode;
import com.vi.node.PagedResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BookbagTask implements Runnable{
	final BookbagRequester owner;
	private final String body;
	private final PagedResult result;
	
	BookbagTask(BookbagRequester owner,
			String body, PagedResult result){
		this.owner = owner;
		this.body = body;
		this.result = result;
	}
	
	@Override
	public void run() {
		// Each run assigns a fresh parser to owner.parser, so after overlapping runs the field
		// holds the one assigned last.
		owner.parser = new ResponseParser();
		JSONObject jo = owner.parser.parse(body);
		// 52 tells the handler the request failed, 51 that it succeeded
		if(jo == null || (801 != owner.parser.statusCode && 701 != owner.parser.statusCode)){
			if(owner.handler != null)
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			return;
		}
		try{
			if(!jo.has("response")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			JSONObject response = jo.getJSONObject("response");
			if(response == null){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			if(!response.has("head")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			// head must carry curPage, pageSize and hasBook, and the first missing key aborts
			// before result is written.
			JSONObject head = response.getJSONObject("head");
			if(!head.has("curPage")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			int curPage = head.getInt("curPage");
			if(!head.has("pageSize")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			int pageSize = head.getInt("pageSize");
			if(!head.has("hasBook")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			boolean hasBook = head.getBoolean("hasBook");
			
			// No has() check comes first, so a missing or non-array bookList makes getJSONArray
			// throw, and the catch below reports PARSER_ERR.
			JSONArray ja = response.getJSONArray("bookList");
			if(null == ja){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			
			// These are written only after every required part is found, so an abort above leaves
			// result unchanged.
			result.pageIndex = curPage;
			result.pageSize = pageSize;
			result.hasMore = hasBook;
			
			// An entry missing any of the six fields, or with any of them blank, is skipped
			// without failing the page. For example, three entries where one has an empty
			// materialName add two nodes.
			for(int i = 0; i < ja.length(); i ++){
				JSONObject item = (JSONObject) ja.get(i);
				if(!item.has("fileType"))
					continue;
				String fileType = item.getString("fileType");
				if(StringUtils.isBlank(fileType))
					continue;
				if(!item.has("id"))
					continue;
				String id = item.getString("id");
				if(StringUtils.isBlank(id))
					continue;
				if(!item.has("materialId"))
					continue;
				String materialId = item.getString("materialId");
				if(StringUtils.isBlank(materialId))
					continue;
				if(!item.has("materialName"))
					continue;
				String materialName = item.getString("materialName");
				if(StringUtils.isBlank(materialName))
					continue;
				if(!item.has("materialSize"))
					continue;
				String materialSize = item.getString("materialSize");
				if(StringUtils.isBlank(materialSize))
					continue;
				if(!item.has("materialType"))
					continue;
				String materialType = item.getString("materialType");
				if(StringUtils.isBlank(materialType))
					continue;
				
				BagNode node = new BagNode();
				node.fileType = fileType;
				node.id = id;
				node.materialId = materialId;
				node.materialName = materialName;
				node.materialSize = materialSize;
				node.materialType = materialType;
				// Appended without clearing, so result.items keeps entries from earlier calls.
				result.items.add(node);
			}
		}catch(JSONException e){
			e.printStackTrace();
			if(owner.handler != null)
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			return;
		}
		
		if(null != owner.handler){
			Message m = Message.obtain();
			m.what = EventType.PARSER_SEC;
			owner.handler.sendMessage(m);
		}
	}
}
