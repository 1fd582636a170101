package com.velmebex.common.huaweisearch

import androidx.appcompat.app.AppCompatActivity

/** The Huawei map search activity; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class HuaWeiActivity : AppCompatActivity()
