/*
 * Single-method callback through which a caller asks the implementer to change its UI.
 */
package com.zalrano.paopaoshow.uiinterface;

public interface MainUiUpdataListener {
    public void changeUI();
}
