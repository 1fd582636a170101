// Stand-in for the Anko library (org.jetbrains.anko.support.v4 dialogs), written from this app's calls.
@file:JvmName("SupportDialogs")

package org.jetbrains.anko.support.v4

import android.app.ProgressDialog
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert as contextAlert
import org.jetbrains.anko.indeterminateProgressDialog as contextProgressDialog
import org.jetbrains.anko.selector as contextSelector

fun Fragment.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = requireActivity().contextAlert(message, title, init)

fun Fragment.alert(
    message: Int,
    title: Int? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = requireActivity().contextAlert(message, title, init)

fun Fragment.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    requireActivity().contextAlert(init)

fun Fragment.indeterminateProgressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = requireActivity().contextProgressDialog(message, title, init)

fun Fragment.selector(
    title: CharSequence? = null,
    items: List<CharSequence>,
    onClick: (DialogInterface, Int) -> Unit
) = requireActivity().contextSelector(title, items, onClick)

fun Fragment.toast(message: CharSequence) =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }

fun Fragment.toast(message: Int) =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }
