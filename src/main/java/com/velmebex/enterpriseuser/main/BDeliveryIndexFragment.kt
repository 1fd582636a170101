package com.velmebex.enterpriseuser.main

import com.velmebex.enterpriseuser.record.RecordListIndexFragment
import com.velmebex.express.main.DeliveryIndexFragment
import com.velmebex.express.order.batch.BBatchPrintFragment
import com.velmebex.express.order.print.BPrintOrderFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.yokeyword.fragmentation.SupportFragment

/**
 * The place-order tab of the enterprise (KA) main screen (BMainActivity): the delivery index with the
 * enterprise pages (order entry, label and batch printing, task records) where the consumer tab names
 * its own.
 */
@AndroidEntryPoint(DeliveryIndexFragment::class)
class BDeliveryIndexFragment @Inject constructor() : Hilt_BDeliveryIndexFragment() {
    override val orderPageFragment: Class<out SupportFragment>
        get() = BDeliveryFragment::class.java
    override val receiptPageFragment: Class<out SupportFragment>
        get() = BPrintOrderFragment::class.java
    override val batchPrintFragment: Class<out SupportFragment>
        get() = BBatchPrintFragment::class.java
    override val recordFragment: Class<out SupportFragment>
        get() = RecordListIndexFragment::class.java
}
