/*
 * Shows the e-mail passed in the arguments and checks the input on save. Valid input goes to
 * EmailViewModel.updateEmail. When the observed updateResult succeeds, the page toasts, returns
 * the trimmed input with result code 1024 and closes.
 */
package com.velmebex.express.email

import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.fragment.app.viewModels
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.email.viewmodel.EmailViewModel
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_email_edit.*
import result.onSuccess
import toast.ToastUtils

/**
 * The e-mail edit page (EmailApi opens it over the personal information): the shown e-mail
 * ("email"), checked and saved on the server, comes back to the caller with result 1024 and "email".
 */
@AndroidEntryPoint(BaseFragment::class)
class EmailEditFragment : Hilt_EmailEditFragment() {

    /**
     * Scoped to this fragment, so a rotation keeps a save that is still running.
     */
    private val viewModel: EmailViewModel by viewModels()

    override fun getLayoutRes(): Int = R.layout.fragment_email_edit

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Leaving by the back button returns no result.
        titleBar.back.setOnClickListener { pop() }
        titleBar.tvTitle.text = getString(R.string.invoice_email)
        // With no arguments, or no "email" key, the field starts empty.
        emailInput.setText(arguments?.getString("email"))
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed. The
        // page therefore never pops after its view has gone.
        viewModel.updateResult.observe(viewLifecycleOwner, ResultObserver { result ->
            result.onSuccess { _ ->
                ToastUtils.userToast(this, R.string.save_success)
                // The input is read again at success time, not taken from the value sent. The code
                // 1024 matches the request code that EmailApiImpl uses.
                setFragmentResult(1024, Bundle().apply { putString("email", emailInput.text.toString().trim()) })
                pop()
            }
        })
        emailSave.setOnClickListener {
            val email = emailInput.text.toString().trim()
            when {
                email.isEmpty() -> ToastUtils.userToast(this, R.string.please_fill_in_e_mail)
                !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> ToastUtils.userToast(this, R.string.email_format_wrong)
                else -> viewModel.updateEmail(email)
            }
        }
    }
}
