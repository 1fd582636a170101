package com.velmebex.common.record;

import android.view.View;

import com.velmebex.core.netx.SingleResult;
import com.velmebex.enterpriseuser.record.ParcelListData;
import com.velmebex.express.my.R;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The end of a parcel list request, whatever its result: both refresh indicators stop. (Java, as the
 * list's paging fields are protected: this package reaches them.)
 */
final class InitObserveResponseHandler implements Function1<SingleResult<ParcelListData>, Unit> {
    private final MyParcelListFragment fragment;

    InitObserveResponseHandler(MyParcelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(SingleResult<ParcelListData> result) {
        View view = fragment.getView();
        if (view != null) {
            BGARefreshLayout refresh = view.findViewById(R.id.rl_refresh);
            refresh.endRefreshing();
            refresh.endLoadingMore();
        }
        return Unit.INSTANCE;
    }
}
