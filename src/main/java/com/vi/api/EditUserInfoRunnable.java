/*
 * Handles the reply to an EditUserInfoRequest off the main thread. On status 801 or 701 it copies
 * school, college and grade from the Session into preferences and reports PARSER_SEC; otherwise it
 * reports PARSER_ERR.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONObject;

class EditUserInfoRunnable implements Runnable {
	final EditUserInfoRequest owner;
	private final String body;

	EditUserInfoRunnable(final EditUserInfoRequest owner, final String body) {
		this.owner = owner;
		this.body = body;
	}

	@Override
	public void run() {
		owner.parser = new ResponseParser();
		final JSONObject jobj = owner.parser.parse(body);
		if (jobj != null
				&& (801 == owner.parser.statusCode || 701 == owner.parser.statusCode)) {
			String campus, college, state, grade;
			// The Session slots are read the way LoginRunnable fills them: getUserId holds the
			// school name, getState its id, getPhoneNumber the academy and getAuthToken the grade.
			campus = owner.userInfo.getUserId();
			state = String.valueOf(owner.userInfo.getState());
			college = owner.userInfo.getPhoneNumber();
			owner.userInfo.getMode();
			grade = owner.userInfo.getAuthToken();
			owner.userInfo.getLimit();

			/*******
			 * 当成功修改信息后各个偏好设置更新
			 */
			owner.prefs.putString("school", campus);
			owner.prefs.putInt("schoolId", Integer.parseInt(state));
			// The school name and id are written under both the school and the disSchool keys.
			owner.prefs.putString("disSchool", campus);
			owner.prefs.putInt("disSchoolId", Integer.parseInt(state));
			owner.prefs.putString("college", college);
			owner.prefs.putString("grade", grade);

			if (owner.handler != null) {
				final Message msg = Message.obtain();
				msg.what = EventType.PARSER_SEC;
				owner.handler.sendMessage(msg);
			}
		} else {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
