/*
 * An empty Fragment subclass that holds only a log tag and adds no behavior.
 */
package com.zalrano.paopaoshow;

import android.support.v4.app.Fragment;

public class PPSBaseFragment extends Fragment {
	private static final String TAG = "PPSBaseFragment";
}
