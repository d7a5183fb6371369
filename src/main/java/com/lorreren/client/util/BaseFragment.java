package com.lorreren.client.util;

import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类（support-v4，配合BaseFragmentActivity使用）
 */
public class BaseFragment extends Fragment {

}
