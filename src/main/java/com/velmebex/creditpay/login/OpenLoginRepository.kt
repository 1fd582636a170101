package com.velmebex.creditpay.login

/** The credit-pay open login repository over its data source. */
class OpenLoginRepository(private val dataSource: OpenLoginDataSource)
