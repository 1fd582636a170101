package com.velmebex.express.main.ui

import dagger.hilt.android.AndroidEntryPoint

/** The consumer's main screen (the one IMainApi.start opens for a consumer). */
@AndroidEntryPoint(MainActivity::class)
class UserMainActivity : Hilt_UserMainActivity()
