/*
 * Parses a single material's detail response on a worker thread into a SearchItemNode and posts it
 * in a PARSER_SEC message, or posts PARSER_ERR, to the fetcher's handler. The response object must
 * hold thirteen fields, checked in a fixed order: id, bookType, updateTime, bookName, bookDesc,
 * bookPath, bookSize, downloadCounter, averageStar, downloadScore, shareUrl, fileType and
 * userBaged. Each check sits in the else branch of the one before, so the first missing or blank
 * field ends the run. Every text field is kept as a string, and userBaged is stored as 1 or 0.
 * JSON type errors are caught and reported as PARSER_ERR.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.SearchItemNode;

import org.json.JSONException;
import org.json.JSONObject;

class MaterialDetailTask implements Runnable {
	/**
	 * Provides the handler for results and the parser field that this run overwrites.
	 */
	final MaterialDetailFetcher owner;
	private final String body;
	
	MaterialDetailTask(final MaterialDetailFetcher owner, String body) {
		this.owner = owner;
		this.body = body;		
	}
	
	public void run() {
		// A new parser is made for each run and stored on the owner, replacing the one from any
		// earlier run.
		owner.parser = new ResponseParser();
		JSONObject json = owner.parser.parse(body);
		
        // Status codes 801 and 701 continue; a null parse result or any other code posts
        // PARSER_ERR.
        if (null == json || !(801==owner.parser.statusCode || 701==owner.parser.statusCode)) {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
		} else {
			try {
				JSONObject response = null;
				// The item stays null until every field has passed its check, so a failed run
				// never posts a partly filled node.
				SearchItemNode item = null;
				if (!json.has("response")) {
					if (owner.handler != null) {
						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
						return;
					}
				} else {
					// getJSONObject throws when response is not an object, which the catch reports
					// as PARSER_ERR.
					response = json.getJSONObject("response");
					if (response == null) {
						if (owner.handler != null) {
							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
							return;
						}
					} else {

						// The id check comes first; if it fails, none of the other fields are
						// read.
						if(!response.has("id")){
							if (owner.handler != null) {
								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								return;
								}
						}else{
							// getString turns any JSON value into text, so a numeric id of 42 is
							// accepted as "42".
							String id = response.getString("id");
							// A present but blank id is rejected in the same way as a missing one.
							// The same rule holds for every text field below.
							if (StringUtils.isBlank(id)) {
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
									return;
									}					
							}else{
								if(!response.has("bookType")){
									if (owner.handler != null) {
										owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
										return;
										}
								}else{
									// bookType is kept as raw text and is not mapped to any code.
									String bookType = response.getString("bookType");
									if (StringUtils.isBlank(bookType)) {
										if (owner.handler != null) {
											owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
											return;
											}					
									}else{

										if(!response.has("updateTime")){
											if (owner.handler != null) {
												owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
												return;
												}
										}else{
											// updateTime is stored exactly as sent, without
											// parsing it as a time.
											String updateTime = response.getString("updateTime");
											if (StringUtils.isBlank(updateTime)) {
												if (owner.handler != null) {
													owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
													return;
													}					
											}else{
												
												if(!response.has("bookName")){
													if (owner.handler != null) {
														owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
														return;
														}
												}else{
													// bookName must be non-blank, so a nameless material
													// fails the whole detail.
													String bookName = response.getString("bookName");
													if (StringUtils.isBlank(bookName)) {
														if (owner.handler != null) {
															owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
															return;
															}					
													}else{
														
														if(!response.has("bookDesc")){
															if (owner.handler != null) {
																owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																return;
																}
														}else{
															// An empty description also fails the whole detail,
															// not just this field.
															String bookDesc = response.getString("bookDesc");
															if (StringUtils.isBlank(bookDesc)) {
																if (owner.handler != null) {
																	owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																	return;
																	}					
															}else{
																
																if(!response.has("bookPath")){
																	if (owner.handler != null) {
																		owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																		return;
																		}
																}else{
																	// bookPath is copied into item.bookPath as text.
																	String bookPath = response.getString("bookPath");
																	if (StringUtils.isBlank(bookPath)) {
																		if (owner.handler != null) {
																			owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																			return;
																			}					
																	}else{
																		
																		if(!response.has("bookSize")){
																			if (owner.handler != null) {
																				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																				return;
																				}
																		}else{
																			// bookSize stays text here, whereas
																			// DownloadMaterialPathTask converts its bookSize to
																			// an integer.
																			String bookSize = response.getString("bookSize");
																			if (StringUtils.isBlank(bookSize)) {
																				if (owner.handler != null) {
																					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																					return;
																					}					
																			}else{

																				if(!response.has("downloadCounter")){
																					if (owner.handler != null) {
																						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																						return;
																						}
																				}else{
																					// A counter of 0 arrives as "0", which is not blank
																					// and so passes.
																					String downloadCounter = response.getString("downloadCounter");
																					if (StringUtils.isBlank(downloadCounter)) {
																						if (owner.handler != null) {
																							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																							return;
																							}					
																					}else{

																						
																						
																						if(!response.has("averageStar")){
																							if (owner.handler != null) {
																								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																								return;
																								}
																						}else{
																							// A numeric average such as 4.5 is accepted and
																							// stored as the text "4.5".
																							String averageStar = response.getString("averageStar");
																							if (StringUtils.isBlank(averageStar)) {
																								if (owner.handler != null) {
																									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																									return;
																									}					
																							}else{
																																											
																								if(!response.has("downloadScore")){
																									if (owner.handler != null) {
																										owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																										return;
																										}
																								}else{
																									
																									// downloadScore follows the same
																									// present-and-non-blank rule and is stored as text.
																									String downloadScore = response.getString("downloadScore");
																									if (StringUtils.isBlank(downloadScore)) {
																										if (owner.handler != null) {
																											owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																											return;
																											}					
																									}else{
																										
																										
																										if(!response.has("shareUrl")){
																											if (owner.handler != null) {
																												owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																												return;
																												}
																										}else{
																											
																											// shareUrl is copied unchanged into item.shareUrl.
																											String shareUrl = response.getString("shareUrl");
																											if (StringUtils.isBlank(shareUrl)) {
																												if (owner.handler != null) {
																													owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																													return;
																													}					
																											}else{
																												
																												
																												
																												if(!response.has("fileType")){
																													if (owner.handler != null) {
																														owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																														return;
																														}
																												}else{
																													
																													// fileType is the last text field; once it passes,
																													// only userBaged remains.
																													String fileType = response.getString("fileType");
																													if (StringUtils.isBlank(fileType)) {
																														if (owner.handler != null) {
																															owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																															return;
																															}					
																													}else{
																														

																														
																														
																														// userBaged is the only field with no blank check,
																														// because it is read as a boolean.
																														if(!response.has("userBaged")){
																															if (owner.handler != null) {
																																owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																																return;
																																}
																														}else{
																															// A value that is not a boolean makes getBoolean
																															// throw, and the catch posts PARSER_ERR.
																															boolean userBaged = response.getBoolean("userBaged");	
																											
																															// Reached only after all thirteen fields have
																															// passed, so every field of the item is set.
																															item = new SearchItemNode();
																															item.id = id;
																															item.bookType = bookType;
																															item.updateTime = updateTime;
																															item.bookName = bookName;	
																															item.bookDesc = bookDesc;			
																															item.bookPath = bookPath;
																															item.shareUrl = shareUrl;
																															item.bookSize = bookSize;
																															item.downloadCounter = downloadCounter;
																															item.averageStar = averageStar;
																															item.downloadScore = downloadScore;
																															item.fileType = fileType;
																															// true is stored as 1 and false as 0.
																															item.userBaged = userBaged?1:0;
																															
																															if (owner.handler != null) {
																																// Message.obtain takes a message from the shared
																																// pool instead of allocating a new one.
																																Message msg = Message
																																		.obtain();
																																msg.obj = item;
																																msg.what = EventType.PARSER_SEC;
																	
																																owner.handler
																																		.sendMessage(msg);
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
            } catch (JSONException e) {
				// No return is needed here, because run ends right after the catch.
				e.printStackTrace();
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}

}
