package com.quarinor.phicare.ui;

import android.app.Fragment;

/**
 * Base of the app's pages hosted by a screen (platform fragments).
 */
public class BaseFragment extends Fragment {
}
