/*
 * Shows a personal-info screen: the account row is filled from the cached common user's mobile
 * number, and the email row is filled from PersonViewModel's person-info result. An observer is
 * attached to that result before getPersonInfo is called, so the response can fill the email row.
 * Tapping the email row passes the current email text to emailApi.start. When a fragment result
 * comes back, its email replaces the row text, and back navigation either pops or closes the
 * activity.
 */
package com.velmebex.express.person

import com.velmebex.core.fragment.BaseFragment
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.velmebex.express.email.api.EmailApi
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.person.viewmodel.PersonViewModel
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_personal.*
import com.velmebex.express.my.R
import result.onSuccess

@AndroidEntryPoint(BaseFragment::class)
class PersonalFragment : Hilt_PersonalFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var emailApi: EmailApi

    override fun getLayoutRes(): Int = R.layout.fragment_personal

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only result code 1024 with a non-null bundle is handled, and a missing "email" extra
        // leaves the row text unchanged.
        if (resultCode == 1024 && data != null) {
            val email = data.getString("email")
            email?.let { v_fragment_personal_email.tvMiddle.text = it }
        }
    }

    private val viewModel: PersonViewModel
        by viewModels()

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        titleBar.back.setOnClickListener { onBackClick(this, it) }
        // A null cached user or profile yields null, so the account row is given no number.
        personalAccount.tvMiddle.text = userCacheService.commonUser()?.profile?.mobile
        viewModel.getPersonInfoResult().observe(this, ResultObserver { result ->
            onSuccess(result) { _, _, personInfo ->
                v_fragment_personal_email.tvMiddle.text = personInfo.email?:""
            }
        })
        v_fragment_personal_email.clickWithTrigger {
            val bundle = Bundle()
            bundle.putString("email",v_fragment_personal_email.tvMiddle.text.toString())
            emailApi.start(this,bundle)
        }
        viewModel.getPersonInfo()
    }

    private fun onBackClick(fragment: PersonalFragment,view: View){
        // Pops to the previous fragment when one exists, and otherwise finishes the host activity.
        if(fragment.getPreFragment() != null) {
            fragment.pop()
        }else{
            fragment._mActivity.finish()
        }
    }
}
