package com.velmebex.enterpriseuser.record;

/**
 * Hands the loaded order to the alter form (AlterParcelFragment keeps it behind a protected setter;
 * Java, as this package reaches protected members).
 */
final class AlterParcelOrderAccess {
    private AlterParcelOrderAccess() {
    }

    static void setOrder(AlterParcelFragment fragment, OrderDetailData data) {
        fragment.setMOrderData(data);
    }
}
