package com.zalrano.paopaoshow;

import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.beans.User;

import java.util.List;
import java.util.Map;

/**
 * Data shared between screens of one session. The fields start null; their users create them.
 */
public class DataSpace {

	/**
	 * Recipients of a mass IM image, by user id.
	 */
	public static Map<Integer, User> mass_user;

	private static DataSpace instance;

	/**
	 * The received-photo list as last shown by ReceivedPhotoListFragment.
	 */
	public List<ReceivedPhotoItem> receivePhotoList;
	/**
	 * Received photos deleted in the viewer, still to be removed from receivePhotoList.
	 */
	public List<PhotoGoodCommentItem.Photo> deleteReceivedPhotoIdList;

	public static synchronized DataSpace getInstance() {
		if (instance == null) {
			instance = new DataSpace();
		}
		return instance;
	}

	private DataSpace() {
	}
}
