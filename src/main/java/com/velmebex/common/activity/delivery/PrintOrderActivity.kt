package com.velmebex.common.activity.delivery

import com.velmebex.express.order.print.BasePrintActivity

/** Shows the page named by the extra fragment_class_name, with the params Bundle as its arguments. */
class PrintOrderActivity : BasePrintActivity()
