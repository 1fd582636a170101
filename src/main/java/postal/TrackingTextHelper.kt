/*
 * Builds display text for parcel tracking: a money label, a share message and a space-prefixed
 * postal code, plus a helper that makes a view visible. The share text reads its URL from BaseURL
 * on each call.
 */
package postal

import android.view.View
import com.velmebex.express.core.BaseURL

internal object TrackingTextHelper {

    inline fun viewStatus(viewAddressParse:View){
        viewAddressParse.visibility = View.VISIBLE
    }

    val CHECK_DELIVERY_METHOD:Boolean = false
    /**
     * Prefixes the RM label, so "10.00" becomes "RM10.00".
     */
    inline fun moneyText(money:String): String{
       return "RM" + money
    }
    /**
     * The share URL appears twice, once on its own line and once at the end with the tracking
     * number as the se query parameter.
     */
    inline fun shareText(created_at:String,pno:String,dst_name:String,dst_phone:String): String {
        val baseUrl = BaseURL
        return "track your parcel at\n" + baseUrl.shareUrl() +
                "\nData:" + created_at +
                "\nTracking No.:" + pno +
                "\nConsignee:" + dst_name +
                "\nTel:" + dst_phone +
                "\n" + baseUrl.shareUrl() + "/?se=" + pno
    }
    val copyFromClipboard: Boolean = true
   /**
    * Adds one leading space, so "12345" becomes " 12345".
    */
   inline fun resolvePostalCode(postalCode:String):String{
        return " "+postalCode
    }

    /** The same, called on the code (as in with(TrackingTextHelper) { code.resolvePostalCode() }); no code gives no text. */
    @JvmName("resolveNullablePostalCode")
    fun String?.resolvePostalCode(): String = if (this == null) "" else resolvePostalCode(this)
}
