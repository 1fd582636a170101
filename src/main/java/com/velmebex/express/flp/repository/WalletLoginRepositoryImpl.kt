package com.velmebex.express.flp.repository

import retrofit2.Retrofit

/** The wallet login repository over the wallet (FLP) server. */
class WalletLoginRepositoryImpl(private val flpRetrofit: Retrofit)
