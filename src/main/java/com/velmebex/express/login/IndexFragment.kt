package com.velmebex.express.login

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.register.RegisterFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_login_index.*
import me.yokeyword.fragmentation.SupportFragment
import javax.inject.Inject

/**
 * The login index page: the consumer login, the enterprise (KA) login where this build has it,
 * and the registration of a new consumer account.
 */
@AndroidEntryPoint(BaseFragment::class)
class IndexFragment : Hilt_IndexFragment() {

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    override fun getLayoutRes(): Int = R.layout.fragment_login_index

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        userLoginBtn.setOnClickListener { start(UserLoginFragment()) }
        kaLoginBtn.isVisible = visibilitySwitch.haveKa()
        // Named by class, as the login screen's other entries are (see LoginLauncherImpl, ReLogin).
        kaLoginBtn.setOnClickListener {
            start(Class.forName(KA_LOGIN).getDeclaredConstructor().newInstance() as SupportFragment)
        }
        registerBtn.setOnClickListener { start(RegisterFragment()) }
    }

    private companion object {
        const val KA_LOGIN = "com.velmebex.express.login.BLoginFragment"
    }
}
