/*
 * Presenter created with no view that swaps the inherited context for the given context's
 * application context.
 */
package com.soldalix.netspeedmanager.mvp.presenter;

import android.content.Context;

/**
 * 由Activity创建的Presenter; 界面由BaseFragment在创建后attachView交给它
 */
public class NSMPresentImpl extends BasePresentImpl {

    public NSMPresentImpl(Context context) {
        super(null);
        mContext = context.getApplicationContext();
    }
}
