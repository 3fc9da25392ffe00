/*
 * Builds the auth token from stored credentials. md5Hex hashes a string to uppercase hex.
 * buildAuthToken reads the saved password and user id, hashes twice with a fixed salt, and
 * prefixes the user id with seven characters of the result.
 */
package com.garvolio.common;

import android.content.Context;

import com.utils.PrefsHelper;
import com.utils.StringUtils;

import java.security.MessageDigest;

public class SignUtil {

	/**
	 * The digest is sixteen bytes, so the result is 32 characters. It returns null when str is
	 * null or hashing throws. getBytes uses the platform default charset.
	 */
	public static String md5Hex(String str) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		try {
			if (str != null) {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");

				messageDigest.update(str.getBytes());

				byte b[] = messageDigest.digest();

				int j = b.length;
				char c[] = new char[j * 2];
				int k = 0;
				for (int i = 0; i < j; i++) {
					byte byte0 = b[i];
					// For byte -1, the int promotion gives 0xFFFFFFFF; >>> 4 and & 0xf yield 15,
					// so 'F' is written twice.
					c[k++] = hexDigits[(byte0 >>> 4) & 0xf];
					c[k++] = hexDigits[byte0 & 0xf];
				}
				return new String(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String buildAuthToken(Context context) {
		StringBuffer sb = new StringBuffer();
		String passwd = PrefsHelper.getInstance(context)
				.getString("passWd");
		String userId = PrefsHelper.getInstance(context)
				.getString("userId");
		if (StringUtils.isBlank(passwd) || StringUtils.isBlank(userId))
			return null;
		String passwdMd5 = md5Hex(passwd);
		// For example, a sign beginning 1A2B3C4 with user id 42 yields "1A2B3C4;42".
		String sign = md5Hex(passwdMd5 + "YOUR_SIGN_SALT" + userId);
		sb.append(sign.substring(0, 7));
		sb.append(";");
		sb.append(userId);
		return sb.toString();
	}
	
}
