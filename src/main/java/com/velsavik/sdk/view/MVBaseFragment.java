package com.velsavik.sdk.view;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages that MVMainActivity hosts.
 */
public class MVBaseFragment extends Fragment {
}
