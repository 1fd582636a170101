package com.velmebex.express.email

import androidx.fragment.app.Fragment

/** The e-mail edit page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class EmailEditFragment : Fragment()
