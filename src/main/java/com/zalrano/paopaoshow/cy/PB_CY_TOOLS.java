/*
 * Converts gender codes into the "man" and "female" values used in analytics events, either for a
 * given code or for the current user, and sends the view-photo event with its three pairs.
 */
package com.zalrano.paopaoshow.cy;

import android.app.Activity;

import com.zalrano.paopaoshow.MApplication;

public class PB_CY_TOOLS {

	/**
	 * A null code returns null. "F" or "f" returns "female". Any other code, including "M" or an
	 * empty string, returns "man".
	 */
	public static String getGenderCY(String gender) {
		String genderCY = null;

		if (null != gender) {
			genderCY = CYAgentConstants.VALUE_MAN;
			if ("F".equalsIgnoreCase(gender)) {
				genderCY = CYAgentConstants.VALUE_FEMALE;
			}
		}

		return genderCY;
	}

	/**
	 * Returns null when there is no application or no current user. A null gender still gives
	 * "man", because equalsIgnoreCase(null) is false.
	 */
	public static String getGenderCYMyUser() {
		String genderCY = null;
		MApplication application = MApplication.getInstance();
		if (application != null && application.getMyUser() != null) {
			String gender = application.getMyUser().getGender();
			genderCY = CYAgentConstants.VALUE_MAN;
			if ("F".equalsIgnoreCase(gender)) {
				genderCY = CYAgentConstants.VALUE_FEMALE;
			}
		}
		return genderCY;
	}

	/**
	 * Pairs sex, manfemale and wfocus with their values in argument order, using the three-pair
	 * onEvent overload.
	 */
	public static void Chakanzhaopian(Activity prev, String sex,
			String manfemale, String wfocus) {
		PB_CYAgent.onEvent(prev, CYAgentConstants.BTN_CHAKANZHAOPIAN,
				CYAgentConstants.KEY_SEX, CYAgentConstants.KEY_MANFEMALE,
				CYAgentConstants.KEY_WFOCUS, sex, manfemale, wfocus);
	}
}
