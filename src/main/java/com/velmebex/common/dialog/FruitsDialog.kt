/*
 * Shows a centered dialog sized to its content, with an explanation text and a confirm view. The
 * explanation holds a tappable link that opens a web page through WebActivityLauncher. The
 * constructor inflates the layout, stores the context and listener, wires the views in initViews,
 * shows the dialog and only then sets its content view. Tapping the confirm view dismisses the
 * dialog and then calls SureListener.sure().
 */
package com.velmebex.common.dialog

import android.app.Activity
import android.app.Dialog
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.my.R as ViewIds

class FruitsDialog(
   context: Activity?, sureListener: SureListener, themeResId: Int = R.style.bootom_dialog
) : Dialog(context!!, themeResId) {
   private var sureView: View? = null
   private var explainView: TextView? = null
   var mContext: Activity? = null
   private var sureListener: SureListener? = null

   init {
      val view = LayoutInflater.from(context).inflate(R.layout.dialog_fruits_layout, null)
      mContext = context
      explainView = view.findViewById(ViewIds.id._fruits_explain)
      sureView = view.findViewById<TextView>(ViewIds.id._fruits_sure)
      this.sureListener = sureListener
      // initViews reads mContext and sureListener, so both must be assigned above before this
      // call.
      initViews()
      // The dialog shows itself from the constructor, so callers only create it; the window layout
      // from show() is applied before the content view is set.
      show()
      setContentView(view)
   }

   private fun initViews() {
      // sureListener is non-null here because the constructor assigns it before initViews runs;
      // the dialog is dismissed before the listener is told.
      sureView?.clickWithTrigger { dismiss(); sureListener!!.sure() }

      val link = BaseURL.getFruitLink()
      val tempExplain = mContext!!.resources.getString(R.string.fruits_tips)
      val targetLink = String.format(tempExplain, link)
      explainView?.let {
         val ss = SpannableString(targetLink)
         // The span covers the first occurrence of the link inside the formatted text, from its
         // start index to that index plus the link's length.
         ss.setSpan(
            object : ClickableSpan() {
               override fun onClick(widget: View) {
                  mContext?.run { WebActivityLauncher.startWebActivity(this, BaseURL.fruitsUrl()) }
               }

               override fun updateDrawState(ds: TextPaint) {
                  super.updateDrawState(ds)
                  // Keeps the base link styling from super but replaces the text color with
                  // color_0190.
                  ds.color = mContext!!.resources.getColor(R.color.color_0190)
               }
            }, targetLink.indexOf(link), targetLink.indexOf(link) + link.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
         )
         it.text = ss
      }
      // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
      explainView?.movementMethod = LinkMovementMethod.getInstance()
   }

   override fun show() {
      super.show()
      // After super.show(), the window attributes are read, set to centered wrap-content size and
      // written back, and the decor view padding is cleared.
      val lp = window?.attributes
      lp?.apply {
         gravity = Gravity.CENTER
         width = ViewGroup.LayoutParams.WRAP_CONTENT
         height = ViewGroup.LayoutParams.WRAP_CONTENT
      }
      window?.decorView?.setPadding(0, 0, 0, 0)
      window?.attributes = lp
   }

   interface SureListener {
      fun sure()
   }
}
