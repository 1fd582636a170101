/*
 * Lets a user edit a problem shipment's recipient name, phone numbers and detail address and
 * submit them, or confirm that delivery should continue, through the problem shipment API.
 * onViewPrepared fills the form from mParcelInfoData, locks the zone selector and attaches
 * watchers that mark empty fields and toggle the confirm button. The confirm click validates the
 * form and then calls saveToAddress. Both network calls take pno and customer_diff_id from
 * mProItem and, on success, flag UntreatedFragment for refresh, show a toast and finish the host
 * activity. The title-bar back button and the system back both end in pop().
 */
package com.velmebex.express.problematic

import com.velmebex.core.fragment.BaseFragment
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import com.velmebex.problem.shipment.api.ProblemShipmentApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.problem.shipment.api.data.ChangeInfoBody
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
import com.velmebex.problem.shipment.api.data.ProblematicItem
import com.velmebex.widget.dialog.LoadingDialog
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.problematic_info_detail.*
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/**
 * Hilt generates Hilt_MessageDetailFragment as the direct parent, with BaseFragment named in the
 * annotation as the real superclass.
 */
@AndroidEntryPoint(BaseFragment::class)
class MessageDetailFragment : Hilt_MessageDetailFragment() {
    /**
     * Read here but never assigned, so the form stays empty and no watchers are attached unless
     * this is set before the view is prepared.
     */
    var mParcelInfoData: ParcelInfoData? = null
    /**
     * Supplies pno and customer_diff_id to both requests. It and both of those properties must be
     * non-null when a request is built, or the !! throws.
     */
    var mProItem: ProblematicItem? = null

    override fun initView() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int = R.layout.problematic_info_detail

    override fun onViewPrepared(
        rootView: View?,
        savedInstanceState: Bundle?
    ) {
        // With no arguments the title, hint and prefilled fields are all skipped; only the click
        // listeners below are wired.
        if (null != arguments) {
            requireArguments().getString("title")?.let { titleText ->
                titleBar.tvTitle.text = titleText
            }
            // The second phone field's hint is the phone label with "2" appended, so it reads as
            // the alternate number.
            numberInput2.hint = getString(R.string.phone) + "2"
            mParcelInfoData?.run {
                nameInput.setText(dst_name)
                numberInput.setText(dst_phone)
                addressZoneSelector.tvName.setTextColor(resources.getColor(R.color.color_3130))
                // The zone is shown read-only as district, city, province and postal code
                // separated by tabs. It is not part of ChangeInfoBody, so only the detail address
                // can change.
                addressZoneSelector.tvName.text = "$dst_district_name\t$dst_city_name\t$dst_province_name\t$dst_postal_code"
                addressZoneSelector.isEnabled = false
                addressInput.setText(dst_detail_address.toString())
                // Watchers are added after setText, so prefilling the fields does not fire them;
                // only later edits do.
                nameInput.addTextChangedListener(object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        // A null editable counts as non-empty. For example, clearing the name
                        // gives length 0, so checkStatus(false) marks the field and disables
                        // confirm.
                        if (null != editable && 0 == editable.length) checkStatus(false, nameInput)
                        else checkStatus(true, nameInput)
                    }
                })
                numberInput.addTextChangedListener(object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        // Same rule as the name field: an empty phone disables confirm.
                        if (null != editable && 0 == editable.length) checkStatus(false, numberInput)
                        else checkStatus(true, numberInput)
                    }
                })
                addressInput.addTextChangedListener(object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        // Same rule for the detail address field.
                        if (null != editable && 0 == editable.length) checkStatus(false, addressInput)
                        else checkStatus(true, addressInput)
                    }
                })
            }
        }
        titleBar.back.setOnClickListener {
            onBackClick()
        }
        _confirm.setOnClickListener {
            onConfirmClick()
        }

    }

    private fun onBackClick() = pop()

    /**
     * Checks run in order: address, then name, then phone, all on trimmed text. The first failure
     * shows a toast and stops, so saveToAddress runs only when all three pass.
     */
    private fun onConfirmClick() {
        hideSoftInput()
        if (TextUtils.isEmpty(addressInput.text?.trim())) {
            ToastUtils.userToast(this, resources.getString(R.string.inputAddress))
            return
        } else if (TextUtils.isEmpty(nameInput.text?.trim())) {
            ToastUtils.userToast(this, resources.getString(R.string.inputName))
            return
        } else if (!TextUtils.isEmpty(numberInput.text?.trim()) && numberInput.text?.trim()!!.length < 9) {
            ToastUtils.userToast(this, R.string.phoneErorr)
            return
        }
        saveToAddress()
    }

    fun showDeliveryConfirm() {
        requireActivity().alert {
            message = getString(R.string.do_you_want_to_continue_to_deliver_the_package)
            positiveButton(getString(R.string.confirm)) {
                // The coroutine is bound to the fragment's lifecycleScope, so it is cancelled when
                // the fragment is destroyed.
                lifecycleScope.launchWhenCreated {
                    try {
                        // A new Retrofit instance is built for each call, using the shared HTTP
                        // client and the base URL from AppUrls.fetchCallUrl().
                        val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(AppUrls.fetchCallUrl())
                            .build().create(ProblemShipmentApi::class.java)
                            .changeProblematicStatus(
                                ChangeProblematicBody(
                                    ProblematicParcelDetailFragment.ProblematicStatus.CUSTOMER_CONTINUE_DELIVERY.name,
                                    mProItem?.pno!!,
                                    mProItem?.customer_diff_id!!
                                )
                            ).awaitFlashResponse(true, true)
                        // Only code 1 counts as success. Any other code falls through with no
                        // message, and the titleBar check skips UI work once the view is gone.
                        if (response?.code == 1 && titleBar != null) {
                            UntreatedFragment.needRefresh()
                            ToastUtils.userToast(this@MessageDetailFragment, getString(R.string.commit_success))
                            _mActivity.finish()
                        }
                    } catch (e: FlashErrorResponse) {
                        // only show the error while the page still has its views
                        if (titleBar != null) {
                            requireActivity().alert {
                                message = e.errorResponse.message
                                positiveButton(getString(R.string.confirm)) {
                                    // Acknowledging the error leaves this page.
                                    pop()
                                }
                            }.show()
                        }
                    }
                }
            }
            // Cancel does nothing beyond closing the dialog.
            negativeButton(getString(R.string.cancel)) {
            }
        }.show()
    }

    private fun saveToAddress(){
        // Each field is trimmed, and a null text becomes an empty string. The second phone is sent
        // even when it is blank.
        val data = ChangeInfoBody(nameInput.text?.trim()?.toString()?:"",
            numberInput.text?.trim()?.toString()?:"",
            numberInput2.text?.trim()?.toString()?:"",
            addressInput.text?.trim()?.toString()?:"",
            mProItem?.pno!!,
            mProItem?.customer_diff_id!!
        )
        var dialog = LoadingDialog(_mActivity)
        // The dialog is not cancelable, so the user cannot dismiss it while the request runs.
        dialog.setCancelable(false)
        dialog.show()
        lifecycleScope.launchWhenCreated {
            try {
                Retrofit.Builder().client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build().create(ProblemShipmentApi::class.java)
                    .changeInfo(data).awaitFlashResponse(true, true)
                // Here any response that does not throw counts as success; the response code is
                // not checked.
                if(titleBar!=null){
                    UntreatedFragment.needRefresh()
                    ToastUtils.userToast(this@MessageDetailFragment,getString(R.string.commit_success))
                    _mActivity.finish()
                }
            }catch (error:FlashErrorResponse){}
            finally {
                // Runs on success, on a caught error and on cancellation, so the loading dialog is
                // always closed.
                dialog.dismiss()
            }
        }

    }

    /**
     * The confirm button's state follows only the field passed in, so the field edited most
     * recently decides whether confirm is enabled. The field is marked selected when it is empty.
     */
    fun checkStatus(bool:Boolean, nameInput:AppCompatEditText) {
        nameInput.setSelected(!bool)
        _confirm.isEnabled =bool
    }

    /**
     * System back is routed through the title-bar button so both paths call pop(). Returning true
     * consumes the event.
     */
    override fun onBackPressedSupport(): Boolean {
        titleBar.back.callOnClick()
        return true
    }
}
