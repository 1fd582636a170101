package com.velmebex.express.settings

import com.velmebex.core.fragment.BaseFragment

/** The base of the settings pages opened from the settings screen. */
abstract class BaseSettingsFragment : BaseFragment()
