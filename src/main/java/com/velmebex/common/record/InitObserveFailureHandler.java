package com.velmebex.common.record;

import com.velmebex.enterpriseuser.record.ParcelListData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A page of the parcel list arrived: page 1 replaces the rows, a later page is appended, and the
 * last page stops load-more. (Java, as the list's paging fields are protected: this package
 * reaches them.)
 */
final class InitObserveFailureHandler implements Function1<ParcelListData, Unit> {
    private final MyParcelListFragment fragment;

    InitObserveFailureHandler(MyParcelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(ParcelListData data) {
        fragment.setLastPage(data.getLast_page());
        fragment.getMParcelListAdapter().updateData(data.getParcel_info_simples(), fragment.getMCurrentPage() > 1);
        return Unit.INSTANCE;
    }
}
