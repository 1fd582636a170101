package toast

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.velmebex.core.net.ErrorResult

/**
 * Short toasts for messages shown to the user, from a context or a fragment. A fragment that is
 * no longer attached shows nothing.
 */
object ToastUtils {

    @JvmStatic
    fun userToast(context: Context?, message: String?) {
        if (context == null || message.isNullOrEmpty()) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun userToast(context: Context?, resId: Int) {
        if (context == null) return
        userToast(context, context.getString(resId))
    }

    @JvmStatic
    fun userToast(fragment: Fragment?, message: String?) {
        userToast(fragment?.context, message)
    }

    @JvmStatic
    fun userToast(fragment: Fragment?, resId: Int) {
        userToast(fragment?.context, resId)
    }

    /**
     * Shows the server's message of a failed business call.
     */
    @JvmStatic
    fun showBusinessError(error: ErrorResult?, context: Context?) {
        userToast(context, error?.message)
    }
}

fun Context.userToast(message: String?) = ToastUtils.userToast(this, message)

fun Context.userToast(resId: Int) = ToastUtils.userToast(this, resId)

fun Fragment.userToast(message: String?) = ToastUtils.userToast(this, message)

fun Fragment.userToast(resId: Int) = ToastUtils.userToast(this, resId)

@JvmName("userToastOf")
fun userToast(fragment: Fragment?, message: String?) = ToastUtils.userToast(fragment, message)

@JvmName("userToastOf")
fun userToast(fragment: Fragment?, resId: Int) = ToastUtils.userToast(fragment, resId)
