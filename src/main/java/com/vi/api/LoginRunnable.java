/*
 * Validates a login reply on a worker thread and, only when every required user field is present,
 * writes the new user's profile into preferences and the shared Session. The checks run as a
 * nested chain: the first missing or blank field sends PARSER_ERR and stops, and only the
 * innermost branch sends PARSER_SEC. Every JSON read happens before the first write, so a failed
 * check or a JSONException leaves preferences and Session as clearCachedUser left them.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

class LoginRunnable implements Runnable {
	final LoginRequest owner;
	private final String body;

	LoginRunnable(final LoginRequest owner, final String body) {
		this.owner = owner;
		this.body = body;
	}

	@Override
	public void run() {
		owner.parser = new ResponseParser();
		final JSONObject jobj = owner.parser.parse(body);
		// A status other than 801 or 701, or a body the parser cannot turn into an object, goes
		// straight to PARSER_ERR without clearing anything.
		if (jobj != null
				&& (801 == owner.parser.statusCode || 701 == owner.parser.statusCode)) {
			// Only an accepted login drops the cached profile of the previous one.
			owner.clearCachedUser();
			try {
				// A reply without response is treated like any other failed check: one PARSER_ERR
				// and nothing stored.
				if (!jobj.has("response")) {
					if (owner.handler != null) {
						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
					}
				} else {
					// getJSONObject throws JSONException when the value is not an object, and the
					// catch below turns that into PARSER_ERR.
					final JSONObject response = jobj.getJSONObject("response");
					if (response == null) {
						if (owner.handler != null) {
							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
						}
					} else {
						String id, photo, university, academy, grade, dlpoints, telephone, nickName;
						// universityId is the only field read as a number; all the others are kept
						// as strings.
						int universityId;
						if (!response.has("user")) {
							if (owner.handler != null) {
								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
							}
						} else {
							final JSONObject user = response
									.getJSONObject("user");
							if (user == null) {
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								}
							} else {
								// id, university, academy, grade, score and phone must be present
								// and non-blank. photo and realName only need to be present,
								// because a blank value is handled when storing.
								if (!user.has("id")) {
									if (owner.handler != null) {
										owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
									}
								} else {
									id = user.getString("id");
									if (StringUtils.isBlank(id)) {
										if (owner.handler != null) {
											owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
										}
									} else {
										if (!user.has("photo")) {
											if (owner.handler != null) {
												owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
											}
										} else {
											photo = user.getString("photo");
											if (!user.has("university")) {
												if (owner.handler != null) {
													owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
												}
											} else {
												university = user
														.getString("university");
												if (StringUtils
														.isBlank(university)) {
													if (owner.handler != null) {
														owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
													}
												} else {
													if (!user
															.has("universityId")) {
														if (owner.handler != null) {
															owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
														}
													} else {
														// getInt throws JSONException if the value cannot be
														// read as a number, which ends the chain in the
														// catch.
														universityId = user
																.getInt("universityId");
														if (!user
																.has("academy")) {
															if (owner.handler != null) {
																owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
															}
														} else {
															academy = user
																	.getString("academy");
															if (StringUtils
																	.isBlank(academy)) {
																if (owner.handler != null) {
																	owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																}
															} else {
																if (!user
																		.has("grade")) {
																	if (owner.handler != null) {
																		owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																	}
																} else {
																	grade = user
																			.getString("grade");
																	if (StringUtils
																			.isBlank(grade)) {
																		if (owner.handler != null) {
																			owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																		}
																	} else {
																		// Each branch of the chain sends exactly one
																		// message, so for one reply a handler never sees
																		// both PARSER_ERR and PARSER_SEC.
																		if (!user
																				.has("score")) {
																			if (owner.handler != null) {
																				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																			}
																		} else {
																			// The score field is kept as a string and stored as
																			// dlpoints.
																			dlpoints = user
																					.getString("score");
																			if (StringUtils
																					.isBlank(dlpoints)) {
																				if (owner.handler != null) {
																					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																				}
																			} else {
																				if (!user
																						.has("phone")) {
																					if (owner.handler != null) {
																						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																					}
																				} else {
																					telephone = user
																							.getString("phone");
																					if (StringUtils
																							.isBlank(telephone)) {
																						if (owner.handler != null) {
																							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																						}
																					} else {
																						if (!user
																								.has("realName")) {
																							if (owner.handler != null) {
																								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
																							}
																						} else {
																							nickName = user
																									.getString("realName");
																							// The Session is reset only now, after every field
																							// has been read, so an earlier failure never empties
																							// it.
																							owner.userInfo
																									.reset();
				
																							owner.prefs
																									.putString(
																											"userId",
																											id);
				
																							// clearCachedUser removed headurl, so a blank photo
																							// leaves the new user with no headurl at all rather
																							// than the previous user's.
																							if (!StringUtils
																									.isBlank(photo)) {
																								owner.prefs
																										.putString(
																												"headurl",
																												photo);
																							}
																							// Spaces are stripped from university, academy and
																							// grade before storing. For example, a university of
																							// "North Campus" is saved as "NorthCampus", and
																							// prefs and Session get the same stripped text.
																							owner.prefs
																									.putString(
																											"school",
																											university
																													.replace(
																															" ",
																															""));
																							// setUserId receives the school name and setState
																							// the school id; RegisterRequest and
																							// EditUserInfoRunnable read these same getters back.
																							owner.userInfo
																									.setUserId(university
																											.replace(
																													" ",
																													""));
																							owner.prefs
																									.putInt(
																											"schoolId",
																											universityId);
																							owner.userInfo
																									.setState(universityId);
																							// The disSchool pair and the Session passwd and
																							// timeout slots receive the same school name and id
																							// as school and schoolId.
																							owner.prefs
																									.putString(
																											"disSchool",
																											university
																													.replace(
																															" ",
																															""));
																							owner.userInfo
																									.setPasswd(university
																											.replace(
																													" ",
																													""));
																							owner.prefs
																									.putInt(
																											"disSchoolId",
																											universityId);
																							owner.userInfo
																									.setTimeout(universityId);
																							owner.prefs
																									.putString(
																											"college",
																											academy
																													.replace(
																															" ",
																															""));
																							// setPhoneNumber receives the academy here, and
																							// setAuthToken the grade below.
																							owner.userInfo
																									.setPhoneNumber(academy
																											.replace(
																													" ",
																													""));
				
																							owner.prefs
																									.putString(
																											"grade",
																											grade
																													.replace(
																															" ",
																															""));
																							owner.userInfo
																									.setAuthToken(grade
																											.replace(
																													" ",
																													""));
																							// dlpoints and telephone are stored as received,
																							// without stripping spaces.
																							owner.prefs
																									.putString(
																											"dlpoints",
																											dlpoints);
																							owner.prefs
																									.putString(
																											"telephone",
																											telephone);
																							// nickname was also cleared earlier, and it is set
																							// again only when realName is non-blank.
																							if (!StringUtils
																									.isBlank(nickName)) {
																								owner.prefs
																										.putString(
																												"nickname",
																												nickName);
																							}
																							// Saves the password passed to LoginRequest.login,
																							// not its hash.
																							owner.prefs
																									.putString(
																											"passWd",
																											owner.password);
				
																							// The success message carries no payload; the new
																							// profile exists only in prefs and the Session.
																							if (owner.handler != null) {
																								final Message msg = Message
																										.obtain();
																								msg.what = EventType.PARSER_SEC;
																								owner.handler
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
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Reached from any JSON read failure in the chain. clearCachedUser has already run
				// by then, so the old profile keys stay removed.
				e.printStackTrace();
				if (owner.handler != null) {
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
			}
		} else {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
