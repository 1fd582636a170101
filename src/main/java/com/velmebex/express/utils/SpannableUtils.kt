/*
 * Every public entry point, in the object or at top level, ends in setLinks. It wraps the text in
 * a SpannableString and puts a ClickableSpan over each part it finds. It then installs
 * LinkMovementMethod so the spans receive taps, and sets a transparent highlight so a tapped link
 * is not tinted.
 */
package com.velmebex.express.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Shows a text in which the given parts are links: tapping one runs its action.
 */
object SpannableUtils {

    /** [text] with its first [clickText] as a link running [onClick]. */
    @JvmStatic
    fun addClickSpannable(textView: TextView, text: String, clickText: String, onClick: () -> Unit) {
        setLinks(textView, text, listOf(clickText to onClick))
    }

    /**
     * Does exactly what addClickSpannable does.
     */
    @JvmStatic
    fun newAddClickSpannable(textView: TextView, text: String, clickText: String, onClick: () -> Unit) {
        setLinks(textView, text, listOf(clickText to onClick))
    }

    /** [text] with two links, e.g. the service agreement and the privacy policy. */
    @JvmStatic
    fun addRegisterClickSpannable(
        textView: TextView, text: String,
        firstText: String, onFirstClick: () -> Unit,
        secondText: String, onSecondClick: () -> Unit
    ) {
        setLinks(textView, text, listOf(firstText to onFirstClick, secondText to onSecondClick))
    }

    /**
     * Links are placed in list order. A part that occurs more than once is linked only at its
     * first occurrence: clickText "terms" in "terms and terms" covers indices 0 to 5.
     */
    private fun setLinks(textView: TextView, text: String, links: List<Pair<String, () -> Unit>>) {
        val spannable = SpannableString(text)
        links.forEach { (part, action) ->
            val start = text.indexOf(part)
            // indexOf of an empty string is 0, so without the isEmpty check an empty part would
            // add a zero-length span. A part not found in the text is skipped without error.
            if (part.isEmpty() || start < 0) return@forEach
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = action()
            }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // taps would do nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }
}

fun addClickSpannable(textView: TextView, text: String, clickText: String, onClick: () -> Unit) =
    SpannableUtils.addClickSpannable(textView, text, clickText, onClick)

/** The same, on this TextView. */
@JvmName("addClickSpannableOn")
fun TextView.addClickSpannable(text: String, clickText: String, onClick: () -> Unit) =
    SpannableUtils.addClickSpannable(this, text, clickText, onClick)

fun addRegisterClickSpannable(
    textView: TextView, text: String,
    firstText: String, onFirstClick: () -> Unit,
    secondText: String, onSecondClick: () -> Unit
) = SpannableUtils.addRegisterClickSpannable(textView, text, firstText, onFirstClick, secondText, onSecondClick)
