/*
 * Enables or locks the fragment's COD input based on a list of prompts. If a prompt of the
 * disabling type is present, its message becomes the error and the field is cleared, made
 * unfocusable and given a grey background. Otherwise the error is cleared and the field is made
 * editable again.
 */
package com.velmebex.express.order.print

import com.velmebex.express.my.R as AppRes
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.my.R
import com.velmebex.widget.input.ClearImageEditText

class CodDisableHandler(private val fragment: BasePrintOrderFragment) : Function3<Int, String, List<Prompt>, Unit> {

    override fun invoke(code: Int, msg: String, result: List<Prompt>) {
        // Only prompts with exactly this type count, and any other prompts are ignored; code and
        // msg are never read.
        val validPrompts = result.filter { it.type == "APP_PRINT_LABEL_3PL_DISABLE_COD" }
        if (validPrompts.isEmpty()) {
            fragment.setCodErrorMsg("")
            fragment.requireView().findViewById<ClearImageEditText>(AppRes.id.codInput).isFocusable = true
            fragment.requireView().findViewById<ClearImageEditText>(AppRes.id.codInput).isFocusableInTouchMode = true
            fragment.requireView().findViewById<ClearImageEditText>(AppRes.id.codInput)
                .setBackgroundColor(fragment.resources.getColor(R.color.color_fff))
        } else {
            // When several prompts match, only the first one's message is shown.
            fragment.setCodErrorMsg(validPrompts[0].message)
            // The text is cleared before the field is locked, so an amount typed earlier does not
            // stay in a field that can no longer take focus.
            fragment.requireView().findViewById<ClearImageEditText>(AppRes.id.codInput).setText("")
            fragment.requireView().findViewById<ClearImageEditText>(AppRes.id.codInput).isFocusable = false
            fragment.requireView().findViewById<ClearImageEditText>(AppRes.id.codInput).isFocusableInTouchMode = false
            fragment.requireView().findViewById<ClearImageEditText>(AppRes.id.codInput)
                .setBackgroundColor(fragment.resources.getColor(R.color.color_f7f8fa))
        }
    }
}
