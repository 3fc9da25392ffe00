/*
 * Parses one page of search results on a worker thread into a SearchFilter supplied by the caller.
 * The head gives the paging fields, and each list entry that has every required field becomes a
 * SearchItemNode appended to result.results. A gap in the head or the list sends PARSER_ERR, while
 * a bad list entry is only skipped. The owning NextPageRequest supplies the parser slot, handler
 * and context, and PARSER_SEC carries no payload.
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

class SearchRunnable implements Runnable {
	final NextPageRequest manager;
	private final String body;
	/**
	 * Filled in place; nodes are appended to whatever result.results already holds, and the list
	 * is not cleared first.
	 */
	private final SearchFilter result;

	SearchRunnable(final NextPageRequest manager, final String body,
			final SearchFilter result) {
		this.manager = manager;
		this.body = body;
		this.result = result;
	}

	@Override
	public void run() {
		manager.parser = new ResponseParser();
		final JSONObject jobj = manager.parser.parse(body);
		if (jobj != null
				&& (801 == manager.parser.statusCode || 701 == manager.parser.statusCode)) {
			try {
				if (!jobj.has("response")) {
					if (manager.handler != null) {
						manager.handler.sendEmptyMessage(EventType.PARSER_ERR);
					}
				} else {
					// getJSONObject throws JSONException for a response that is not an object,
					// which is caught at the end of run.
					final JSONObject response = jobj.getJSONObject("response");
					if (response == null) {
						if (manager.handler != null) {
							manager.handler.sendEmptyMessage(EventType.PARSER_ERR);
						}
					} else {
						int start, count;
						boolean lg, finished;
						String query;
						// All five head keys and the list must be present; a missing one sends
						// PARSER_ERR before anything is written into result.
						if (!response.has("head")) {
							if (manager.handler != null) {
								manager.handler.sendEmptyMessage(EventType.PARSER_ERR);
							}
						} else {
							final JSONObject head = response
									.getJSONObject("head");
							if (head == null) {
								if (manager.handler != null) {
									manager.handler
											.sendEmptyMessage(EventType.PARSER_ERR);
								}
							} else {
								if (!head.has("curPage")) {
									if (manager.handler != null) {
										manager.handler
												.sendEmptyMessage(EventType.PARSER_ERR);
									}
								} else {
									// curPage and pageSize are read with getInt, so a non-numeric
									// value throws JSONException instead of failing a has() check;
									// both paths end in one PARSER_ERR.
									start = head.getInt("curPage");
									if (!head.has("pageSize")) {
										if (manager.handler != null) {
											manager.handler
													.sendEmptyMessage(EventType.PARSER_ERR);
										}
									} else {
										count = head.getInt("pageSize");
										if (!head.has("hasMoreResult")) {
											if (manager.handler != null) {
												manager.handler
														.sendEmptyMessage(EventType.PARSER_ERR);
											}
										} else {
											// hasMoreResult is stored in result.loading and
											// hasResult in result.finished, as assigned below.
											lg = head.getBoolean("hasMoreResult");
											if (!head.has("hasResult")) {
												if (manager.handler != null) {
													manager.handler
															.sendEmptyMessage(EventType.PARSER_ERR);
												}
											} else {
												finished = head.getBoolean("hasResult");
												if (!head.has("resultId")) {
													if (manager.handler != null) {
														manager.handler
																.sendEmptyMessage(EventType.PARSER_ERR);
													}
												} else {
													// resultId is read as a string and stored as
													// result.query.
													query = head.getString("resultId");
													if (!response.has("list")) {
														if (manager.handler != null) {
															manager.handler
																	.sendEmptyMessage(EventType.PARSER_ERR);
														}
													} else {
														final JSONArray list = response
																.getJSONArray("list");
														if (list == null) {
															if (manager.handler != null) {
																manager.handler
																		.sendEmptyMessage(EventType.PARSER_ERR);
															}
														} else {
															// The header fields are written before the loop. A
															// JSONException from a later entry therefore leaves
															// them, along with any nodes already added, in
															// result while PARSER_ERR is sent.
															result.start = start;
															result.count = count;
															result.loading = lg;
															result.finished = finished;
															result.query = query;
															for (int i = 0; i < list
																	.length(); i++) {
																// Each entry that lacks a field is skipped with
																// continue, so a page can yield fewer nodes than
																// list.length(), or none, and still report
																// PARSER_SEC.
																final JSONObject jsonObj = (JSONObject) list
																		.get(i);
																String id, bookType, updateDate, bookName, bookDesc, bookPath, bookSize, bookNameHl, downloadCounter, averageStar, downloadScore, shareUrl, fileType;
																boolean userBaged = false;
																// Every field except bookDesc must be present and
																// non-blank. Checking the next key's presence
																// together with the blank test keeps one continue
																// per step.
																if (!jsonObj.has("id")) {
																	continue;
																}
																// id, bookType and the other text fields are kept
																// exactly as received; only bookDesc has a fallback.
																id = jsonObj
																		.getString("id");
																if (StringUtils
																		.isBlank(id)
																		|| !jsonObj
																				.has("bookType")) {
																	continue;
																}
																bookType = jsonObj
																		.getString("bookType");
																if (StringUtils
																		.isBlank(bookType)
																		|| !jsonObj
																				.has("updateTime")) {
																	continue;
																}
																updateDate = jsonObj
																		.getString("updateTime");
																if (StringUtils
																		.isBlank(updateDate)
																		|| !jsonObj
																				.has("bookName")) {
																	continue;
																}
																bookName = jsonObj
																		.getString("bookName");
																if (StringUtils
																		.isBlank(bookName)
																		|| !jsonObj
																				.has("bookDesc")) {
																	continue;
																}
																bookDesc = jsonObj
																		.getString("bookDesc");
																// A blank bookDesc does not skip the entry; it is
																// replaced by the context string with that resource
																// id. A missing bookDesc key still skips it.
																if (StringUtils
																		.isBlank(bookDesc)) {
																	bookDesc = manager.context
																			.getString(2131230958);
																}
																if (!jsonObj
																		.has("bookPath")) {
																	continue;
																}
																bookPath = jsonObj
																		.getString("bookPath");
																if (StringUtils
																		.isBlank(bookPath)
																		|| !jsonObj
																				.has("bookSize")) {
																	continue;
																}
																bookSize = jsonObj
																		.getString("bookSize");
																if (StringUtils
																		.isBlank(bookSize)
																		|| !jsonObj
																				.has("bookName_hl")) {
																	continue;
																}
																bookNameHl = jsonObj
																		.getString("bookName_hl");
																if (StringUtils
																		.isBlank(bookNameHl)
																		|| !jsonObj
																				.has("downloadCounter")) {
																	continue;
																}
																downloadCounter = jsonObj
																		.getString("downloadCounter");
																if (StringUtils
																		.isBlank(downloadCounter)
																		|| !jsonObj
																				.has("averageStar")) {
																	continue;
																}
																averageStar = jsonObj
																		.getString("averageStar");
																if (StringUtils
																		.isBlank(averageStar)
																		|| !jsonObj
																				.has("downloadScore")) {
																	continue;
																}
																downloadScore = jsonObj
																		.getString("downloadScore");
																if (StringUtils
																		.isBlank(downloadScore)
																		|| !jsonObj
																				.has("shareUrl")) {
																	continue;
																}
																shareUrl = jsonObj
																		.getString("shareUrl");
																if (StringUtils
																		.isBlank(shareUrl)
																		|| !jsonObj
																				.has("fileType")) {
																	continue;
																}
																fileType = jsonObj
																		.getString("fileType");
																if (StringUtils
																		.isBlank(fileType)
																		|| !jsonObj
																				.has("userBaged")) {
																	continue;
																}
																// getBoolean throws JSONException for a value that
																// is neither a boolean nor the text true or false,
																// which aborts the whole page rather than skipping
																// the entry.
																userBaged = jsonObj
																		.getBoolean("userBaged");
																final SearchItemNode node = new SearchItemNode();
																node.id = id;
																node.bookType = bookType;
																node.updateTime = updateDate;
																node.bookName = bookName;
																node.bookDesc = bookDesc;
																node.bookPath = bookPath;
																// Node fields mirror the JSON keys, except that
																// updateTime comes from the local updateDate and
																// bookNameHl from bookName_hl.
																node.shareUrl = shareUrl;
																node.bookSize = bookSize;
																node.bookNameHl = bookNameHl;
																node.downloadCounter = downloadCounter;
																node.averageStar = averageStar;
																node.downloadScore = downloadScore;
																node.fileType = fileType;
																// userBaged is stored as an int flag: true becomes
																// 1, false becomes 0.
																node.userBaged = userBaged ? 1
																		: 0;
																result.results
																		.add(node);
															}

															// Sent once per page after all entries, whether or
															// not any node was added.
															if (manager.handler != null) {
																final Message msg = Message
																		.obtain();
																msg.what = EventType.PARSER_SEC;
																manager.handler
																		.sendMessage(msg);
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
				// Any JSON error in the head, the list or an entry's reads ends here with a single
				// PARSER_ERR.
				e.printStackTrace();
				if (manager.handler != null) {
					manager.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
			}
		} else {
			// Also reached when the parser returns null or a status other than 801 and 701.
			if (manager.handler != null) {
				manager.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
