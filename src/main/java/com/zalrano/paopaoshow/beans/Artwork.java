package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Carries a user's cover pictures to the full-screen viewer (LookUpArtwork) in an Intent extra;
 * postion is the index of the cover to show first.
 */
public class Artwork implements Serializable {

	private static final long serialVersionUID = 1918232370446121187L;

	private User.Covers[] covers;
	private int postion;

	public User.Covers[] getCovers() {
		return covers;
	}

	public void setCovers(User.Covers[] covers) {
		this.covers = covers;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}
}
