/*
 * Single-method callback asking the implementer to refresh what it displays.
 */
package com.zalrano.paopaoshow.uiinterface;

public interface ReceivedPhotoShowFragmentUiUpDate {
    public void upDate();
}
