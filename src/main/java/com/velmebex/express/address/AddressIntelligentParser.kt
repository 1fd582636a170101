/*
 * Turns free-form consignee text into phone, name, address, postcode and address-code fields with
 * AddressParser, then either shows an error dialog or passes the fields on through uploadAddress
 * and queryAddressItem. Parsing and reporting run in the fragment's lifecycleScope. The caller's
 * callbacks are passed unchanged from dealWithAddressParse into performAddressParse. Both error
 * paths also report the raw text through uploadContent with state false. popTip is separate from
 * parsing: it shows a bubble hint above a given view, using the context given to the constructor.
 */
package com.velmebex.express.address

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.addressparser.AddressParser
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.my.R
import org.jetbrains.anko.alert
import java.io.File

class AddressIntelligentParser(private val mContext: Context) {

    /**
     * Set to false only on the 8-character address-code path; nothing in this class reads it.
     */
    var localParse = false

    /**
     * Parses the consignee text typed by the user. Zero-width characters are stripped first.
     * Outside the "th" build the text is parsed in a coroutine; in the "th" build the local
     * AddressParser is tried first and its result is used directly when the address code has 8 characters.
     */
    fun dealWithAddressParse(
        activity: Activity,
        fragment: Fragment,
        text: String,
        onParsed: ((String?, String?, String?)->Unit)? = null,
        errorAction: ((String?, String?, String?, String?, String?)->Unit)? = null,
        onText: ((String?)->Unit)? = null,
        onItem: ((BatchUserData, AddressTableItem, Int)->Unit)? = null,
    ) {
        val netWork = "my"
        // Only the cleaned string goes to the parser, while the original text is still passed on
        // for reporting.
        val tet = text.replace("\\u200B".toRegex(),"")
                .replace("\\u200C".toRegex(),"")
                .replace("\\u200D".toRegex(),"")
        // netWork is the local literal "my", so this comparison always picks the coroutine branch
        // and the cache file my.txt.
        if(netWork != "th"){
            fragment.lifecycleScope.launchWhenCreated {
                // The dictionary path is cacheDir plus the file name, and the result is read as a
                // map keyed tel, name, cleanaddr, postcode and addrcode.
                val address = AddressParser.parse(tet, activity.cacheDir.absolutePath + File.separator + "my.txt")
                performAddressParse(activity, fragment, text, address, onParsed, errorAction, onText, onItem)
            }
        }else{
            val address = AddressParser.parse(tet, activity.cacheDir.absolutePath + File.separator + "th.txt")
            // For example, addrcode "12345678" is handled at once on the caller's thread, while
            // "1234567" or a missing code goes through the coroutine with the same map.
            if (!TextUtils.isEmpty(address["addrcode"]) && address["addrcode"]?.length == 8) {
                localParse = false
                performAddressParse(activity, fragment, text, address, onParsed, errorAction, onText, onItem)
            } else fragment.lifecycleScope.launchWhenCreated {
                performAddressParse(activity, fragment, text, address, onParsed, errorAction, onText, onItem)
            }
        }
    }

    /**
     * Validates the parsed fields: a missing phone number or an incomplete address shows an error dialog,
     * otherwise the result is handed on once the fragment is resumed.
     */
    private fun performAddressParse(
        activity: Activity?,
        fragment: Fragment,
        text: String,
        map: Map<String, String>,
        onParsed: ((String?, String?, String?)->Unit)? = null,
        errorAction: ((String?, String?, String?, String?, String?)->Unit)? = null,
        onText: ((String?)->Unit)? = null,
        onItem: ((BatchUserData, AddressTableItem, Int)->Unit)? = null,
    ) {
        // A null activity returns before onParsed, so the caller gets no callback at all.
        if (activity == null) return
        // onParsed fires before any check, so callers see the fields even when an error dialog
        // follows.
        onParsed?.invoke(map["tel"], map["name"], map["cleanaddr"])
        if (TextUtils.isEmpty(map["tel"])) {
            fragment.requireActivity().alert(
                activity.getString(R.string.please_fill_in_the_correct_phone_number),
                activity.getString(R.string.analysisError)
            ) {
                positiveButton(activity.resources.getString(R.string.confirm)) {
                    // errorAction receives all five fields, null ones included, only when the user
                    // confirms the dialog.
                    errorAction?.invoke(map["tel"], map["name"], map["cleanaddr"], map["postcode"], map["addrcode"])
                }
            }.show()
            uploadContent(fragment, text, false)
        } else if (!TextUtils.isEmpty(map["name"]) && !TextUtils.isEmpty(map["cleanaddr"])
            && (!TextUtils.isEmpty(map["postcode"]) || !TextUtils.isEmpty(map["addrcode"]))) {
            // Success needs name and cleanaddr plus at least one code; for example, tel, name and
            // address set with an empty postcode and addrcode "10110000" still pass.
            fragment.lifecycleScope.launchWhenResumed {
                // Missing fields become empty strings, and a null reportId becomes "" for
                // queryAddressItem.
                val reportId = uploadAddress(text, map["name"] ?: "", map["tel"] ?: "", map["cleanaddr"] ?: "", map["postcode"] ?: "", map["addrcode"] ?: "", true)
                queryAddressItem(activity, fragment, map["postcode"] ?: "", map["addrcode"] ?: "", BatchUserData(map["name"], map["tel"], map["cleanaddr"]), text, onText, reportId ?: "", onItem)
            }
        } else {
            // Reached when tel is present but the name, the address or both codes are missing.
            fragment.requireActivity().alert(
                activity.getString(R.string.please_fill_in_the_full_address_and_postal_codeinput_the_consignee_name_phone_number_and_address_by_three_lines),
                activity.getString(R.string.analysisError)
            ) {
                positiveButton(activity.resources.getString(R.string.confirm)) {
                    errorAction?.invoke(map["tel"], map["name"], map["cleanaddr"], map["postcode"], map["addrcode"])
                }
            }.show()
            uploadContent(fragment, text, false)
        }
    }

    /**
     * The result of uploadAddress is discarded, and only the raw text and state are sent, with
     * every parsed field empty.
     */
    private fun uploadContent(owner: LifecycleOwner, text: String, state: Boolean = true) {
        owner.lifecycleScope.launchWhenCreated { uploadAddress(text, "", "", "", "", "", state) }
    }


    fun popTip(view: View) {
        val pao = TextView(mContext)
        pao.text =mContext.getString(R.string.check_receiver_info)
        pao.background=mContext.resources.getDrawable(R.drawable.paopao)
        // Measuring with UNSPECIFIED gives the bubble's natural size, so the popup matches the
        // text plus its background.
        pao.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popRight = PopupWindow(
            pao, pao.measuredWidth,
            pao.measuredHeight, true
        )
        popRight.setBackgroundDrawable(ColorDrawable(0))
        popRight.isOutsideTouchable = true
        popRight.isTouchable = true
        // By default the popup drops below the anchor, and this y offset lifts it directly above;
        // for example, a 48 px anchor and a 60 px bubble give -108.
        popRight.showAsDropDown(
            view, 0, -view.height - pao.measuredHeight
        )

    }
}
