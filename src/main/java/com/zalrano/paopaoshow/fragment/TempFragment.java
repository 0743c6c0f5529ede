package com.zalrano.paopaoshow.fragment;

import com.zalrano.paopaoshow.PPSBaseFragment;

/**
 * Empty tab of MainPage's tab host. switchContent passes through it so that selecting the tab
 * that is already current still switches tabs and the target list is shown afresh.
 */
public class TempFragment extends PPSBaseFragment {
}
