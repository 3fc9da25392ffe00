/*
 * Parses a campus calendar response on a worker thread and posts exactly one message to the
 * fetcher's handler: PARSER_SEC carrying a SearchRequest, or PARSER_ERR. The response object must
 * hold year, month, day, a non-blank week, a non-blank message and a list array. Each check sits
 * in the else branch of the one before, so the first missing or blank field ends the run. Any
 * JSONException raised by the getters is caught and also reported as PARSER_ERR.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.LinkInfo;
import com.vi.node.SearchRequest;

class CampusCalendarTask implements Runnable {
	/**
	 * Supplies the handler that results are posted to, and holds the parser created by the latest
	 * run.
	 */
	final CampusCalendarFetcher owner;
	private final String body;
	
	CampusCalendarTask(final CampusCalendarFetcher owner, String body) {
		this.owner = owner;
		this.body = body;		
	}
	
	public void run() {
		// A new parser is made for each run, and storing it on the owner replaces whatever parser
		// an earlier run left there.
		ResponseParser parser = new ResponseParser();
		owner.parser = parser;
		JSONObject json = parser.parse(body);
		
        // Only status codes 801 and 701 go on to field parsing. A null parse result or any other
        // code posts PARSER_ERR, and with no handler the run simply ends.
        if (null == json || !(801==parser.statusCode || 701==parser.statusCode)) {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
		} else {
			try {
				JSONObject response = null;
				if (!json.has("response")) {
					if (owner.handler != null) {
						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
						return;
					}
				} else {
					response = json.getJSONObject("response");
					if (response == null) {
						if (owner.handler != null) {
							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
							return;
						}
					} else {
						if (!response.has("year")) {							
							if (owner.handler != null) {
								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								return;
							}					
						}else{
							// getInt also accepts numeric text such as "3". A non-numeric value
							// throws, and the catch reports it as PARSER_ERR.
							int year = response.getInt("year");
						
							if (!response.has("month")) {
							
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
									return;
								}					
							}else{
								int month = response.getInt("month");
														
								
								if (!response.has("day")) {
								
									if (owner.handler != null) {
										owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
										return;
									}
								}else{
									int day = response.getInt("day");
								
									
									if (!response.has("week")) {
									
										if (owner.handler != null) {
											owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
											return;
										}
									}else{
										String week = response.getString("week");
										// A week that is present but blank is rejected the same
										// way as a missing one.
										if (StringUtils.isBlank(week)) {
											if (owner.handler != null) {
												owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
												return;
											}					
										}else{
											
											if (!response.has("message")) {
											
												if (owner.handler != null) {
													owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
													return;
												}																	
											}else{
												String message = response.getString("message");
												if (StringUtils.isBlank(message)) {
													if (owner.handler != null) {
														owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
														return;
													}					
												}else{
													if (!response.has("list")) {
													
														if (owner.handler != null) {
															owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
															return;
														}																	
													}else{
														JSONArray items = response.getJSONArray("list");						
														if (items != null) {						
															// The header fields are copied before the list loop,
															// so an empty list still yields a SearchRequest
															// whose links list is empty.
															SearchRequest request = new SearchRequest();
															request.year = year;
															request.month = month;
															request.day = day;
															request.week = week;
															request.message = message;															
																												
															
															// Items that lack date, title or url, or that have a
															// blank date or title, are skipped without error.
															// Only complete items become links, so links can end
															// up shorter than the list.
															for (int i = 0; i < items.length(); ++i) {
																JSONObject obj = (JSONObject) items.get(i);

																if(!obj.has("date")){
																	
																}else{
																	String date = obj.getString("date");
																	if (StringUtils.isBlank(date)) {
																		
																	}					
																	else{																		
																			if(!obj.has("title")){
																				
																			}else{
																				String title = obj.getString("title");
																				if (StringUtils.isBlank(title)) {
																					
																				}					
																				else{															
																					

																					if (obj.has("url")) {
																						String url = obj.getString("url");
																						
																						LinkInfo link = new LinkInfo();
																						link.title = date;
																						link.linkUrl = title;
																						link.icon = url;
																																		
																						request.links.add(link);		
																					}
																				}
																			}																		
																		
																	}
																}												
															}
																										
															// Success is posted only once, after every list item
															// has been examined.
															if (owner.handler != null) {
																Message msg = Message.obtain();							
																msg.what = EventType.PARSER_SEC;
																msg.obj = request;
																owner.handler.sendMessage(msg);
																return;
															}
														}else{
															if (owner.handler != null) {
																owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																return;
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
            } catch (JSONException e) {
            	// The catch covers every getter above, including getInt on year, month and day, so
            	// a wrongly typed value yields PARSER_ERR rather than ending the thread.
            	e.printStackTrace();
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
		}
	}

}
