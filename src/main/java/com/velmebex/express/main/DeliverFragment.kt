/*
 * Fragment that shows the deliver layout and exposes eight integer constants, 100 to 107, for
 * other code to use; its view setup is empty and onDestroyView only delegates to BaseFragment.
 */
package com.velmebex.express.main

import android.os.Bundle
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R

class DeliverFragment : BaseFragment() {


    override fun getLayoutRes(): Int = R.layout.fragment_deliver

    companion object {
        const val CODE_100 = 100
        const val CODE_101 = 101
        const val CODE_102 = 102
        const val CODE_103 = 103
        const val CODE_104 = 104
        const val CODE_105 = 105
        const val CODE_106 = 106
        const val CODE_107 = 107
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
