package com.zalrano.paopaoshow.utils;

import android.content.Context;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.LoginResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the login response and other small objects as Java-serialized files in the app's files
 * directory.
 */
public class ISS {

	private static final String TAG = "ISS";

	/**
	 * File of the stored login response. It differs from the login-flag files ("email", "weibo",
	 * "qq") and the LatelyToss files.
	 */
	private static final String LOGIN_RESPONSE_FILE = "login_response";

	/**
	 * Stores the login response and makes it the current one in memory. null clears both.
	 */
	public static synchronized void saveUserDate(Context context, LoginResponse loginResponse) {
		File file = new File(context.getFilesDir(), LOGIN_RESPONSE_FILE);
		if (loginResponse == null) {
			file.delete();
		} else {
			setObject(context, loginResponse, file);
		}
		MApplication.getInstance().setLoginResponse(loginResponse);
	}

	/**
	 * A fresh copy of the stored login response, or null when none is stored.
	 */
	public static synchronized LoginResponse getUserFromFile() {
		MApplication app = MApplication.getInstance();
		return getObject(app, LoginResponse.class, new File(app.getFilesDir(), LOGIN_RESPONSE_FILE));
	}

	public static synchronized void setObject(Context context, Object object, File file) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(object);
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null for a missing, unreadable or incompatible file, or an object of another class.
	 */
	public static synchronized <T> T getObject(Context context, Class<T> cls, File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			Object object = ois.readObject();
			if (cls.isInstance(object)) {
				return cls.cast(object);
			}
		} catch (Exception e) {
			Log.i(TAG, "unreadable " + file.getName(), e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
