/*
 * Serializable callback reporting pager position, double-tap votes and photo image visibility
 * changes.
 */
package com.zalrano.paopaoshow.uiinterface;

import java.io.Serializable;

public interface TimePhotoActionListener extends Serializable {

    int getPagerPosition();

    void onDoubleTapVote();

    void photoImageViewGone();
    void photoImageViewShow();
}
