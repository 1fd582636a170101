package com.velmebex.creditpay

import androidx.appcompat.app.AppCompatActivity

/** The credit-pay full-screen activity; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class FullscreenActivity : AppCompatActivity()
