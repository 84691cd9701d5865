package com.fendevel.book;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public class QTBaseFragment extends Fragment {
}
