/*
 * Shows the passed view by setting it VISIBLE, whatever its earlier state.
 */
package com.velmebex.fill

import android.view.View
import serviceapi.PrintOrderServiceApi

import javax.inject.Inject

/**
 * @description 打印面单实现
 */
class PrintOrderServiceImpl@Inject constructor() : PrintOrderServiceApi {
    override fun operationView(serviceView: View) {
        serviceView.visibility = View.VISIBLE
    }
}
