/*
 * Turns deep links and scheme bundles into app navigation, always starting screens from the
 * application's current top activity. process(Uri) accepts a link when its scheme or host is one
 * of the app's own, makes a type from the path and a nested bundle from the query, and passes them
 * to process(Bundle); any other URI goes to the system as ACTION_VIEW. process(Bundle) switches on
 * the type, and "page" goes on to routePage, which switches on a page id. Each call returns an int
 * code, negative when input is rejected. Login state, read lazily from UserCacheService, gates
 * some destinations.
 */
package com.velmebex.express.scheme

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import app.launch.Launcher
import material.MaterialActionApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.core.BaseURL
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.parcel.query.api.ParcelQueryApi
import com.velmebex.express.scheme.api.SchemeKeys
import com.velmebex.express.scheme.api.SchemeService
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.utils.BundleSerializer
import com.velmebex.express.utils.SchemeFromUtil
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.express.web.FlashWebActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import org.jetbrains.anko.startActivity
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * 处理Scheme的实现.
 */

class SchemeServiceImpl @Inject constructor(@ApplicationContext private val mContext: Context) :
    SchemeService {

    // Hosts whose pages require a logged-in user before they are opened in the web view
    val openUrl: Array<String> = arrayOf(
            ".*bizapp\\.lendco\\.example",
            ".*creditapp\\.lendco\\.example",
            ".*cashsite\\.example",
            ".*purse\\.lendco\\.example",
            ".*paysite\\.example",
            ".*purse\\.paysite-my\\.example"
    )

    /**
     * Built on first access through UserCacheService.INITIALIZER, so the cache is not touched
     * until a branch needs login state.
     */
    private val userCacheServiceLazy: Lazy<UserCacheService> = lazy(initializer = UserCacheService.INITIALIZER)

    /**
     * Field-injected after construction, so these lateinit fields cannot be read from the
     * constructor or an init block.
     */
    @Inject
    lateinit var launcherApi: Launcher
    @Inject
    lateinit var parcelQueryApi: ParcelQueryApi
    @Inject
    lateinit var materialActionApi: MaterialActionApi

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi
    @Inject
    lateinit var mainApi: IMainApi

    private val userCacheService: UserCacheService
        get() = userCacheServiceLazy.value

    /**
     * Returns whatever process(Bundle) returns for an accepted link, otherwise -1 after trying to
     * open the URI elsewhere.
     */
    override fun process(uri: Uri): Int {
        // Either a matching scheme or a matching host is enough, but a URI with no scheme is never
        // accepted, even if its host matches.
        if (uri.scheme != null && (uri.scheme.equals(SchemeService.SCHEME, ignoreCase = true) || uri.scheme.equals(SchemeService.FLM_SCHEME, ignoreCase = true) || uri.host.equals(SchemeService.HOST, ignoreCase = true) || uri.host.equals(SchemeService.FLM_HOST, ignoreCase = true))) {
            val param = Bundle()
            // substring(1) drops the leading slash, so path "/html" gives type "html"; a path such
            // as "/a/b" gives "a/b", which matches no type and ends with 0.
            param.putString(SchemeKeys.KEY_TYPE, if (!uri.path.isNullOrEmpty()) uri.path!!.substring(1, uri.path!!.length) else null)
            // The still-encoded query string is handed to BundleSerializer, and its result becomes
            // the parameter bundle.
            param.putBundle(SchemeKeys.KEY_BIZPARAM, BundleSerializer.serialBundle(uri.encodedQuery))
            return process(param)
        }
        try {
            // With no top activity nothing is started, yet -1 is still returned; a missing handler
            // is caught and only printed.
            ExpressApplication.instance().mTopActivity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

        return -1
    }

    /**
     * Codes: -2 no type and no params, 1 tab, 2 auth, 3 html, -3 html without url, 5 browser, -5
     * browser without url, 6 broadcast, 0 unknown or null type; "page" returns 4, or -1 when
     * routePage finds no page path.
     */
    override fun process(bundle: Bundle): Int {
        val type = bundle.getString(SchemeKeys.KEY_TYPE)
        val param: Bundle? = bundle.getBundle(SchemeKeys.KEY_BIZPARAM)

        // Only both missing is rejected; a null type with params falls through the when and
        // returns 0.
        if (type.isNullOrEmpty() && param == null) {
            return -2
        }

        when (type) {
            "tab" -> {
                val index = param?.getString("index")
                // The tab index comes from params and may be null; action "stop" is sent with it.
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", index)
                    putString("action", "stop")
                })

                return 1
            }

            "page" -> {
                // The 4 passed here is the code routePage gives back once it has a page path.
                return routePage(param!!, 4)
            }

            "auth" -> {
                val act = ExpressApplication.instance().mTopActivity
                // The whole incoming param bundle is forwarded as "params"; 2 is returned even
                // when no activity was started.
                act?.startActivity<UserShellActivity>("fragment_class_name" to "com.velmebex.common.AuthByBarcodeFragment", "params" to param)

                return 2
            }

            "html" -> {
                val url = param?.getString("url")
                if (url.isNullOrEmpty()) {
                    return -3
                }
                // One Boolean per openUrl pattern; matches() needs the whole host to fit, so
                // "m.paysite.example" matches ".*paysite\.example" while "paysite.example.other"
                // does not.
                val charMapArrayList = java.util.ArrayList<Boolean>()
                for (regex in openUrl) {
                    val host = Uri.parse(url).host
                    val p = Pattern.compile(regex)
                    // A URL without a host is tested as an empty string, which none of the openUrl
                    // patterns accept.
                    val m = p.matcher(host ?: "")
                    charMapArrayList.add(m.matches())
                }

                // A matching host with no logged-in user opens the login launcher instead of the
                // page; both paths return 3.
                if (charMapArrayList.contains(true) && !userCacheService.hasLoginUser()) {
                    ExpressApplication.instance().mTopActivity?.let { launcherApi.start(it) }
                } else {
                    ExpressApplication.instance().mTopActivity?.let { WebActivityLauncher.startWebActivity(it, url) }
                }

                return 3
            }

            "browser" -> {
                var url = param?.getString("url")
                if (TextUtils.isEmpty(url)) {
                    return -5
                }
                // NEW_TASK is added so the external app opens in its own task.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    ExpressApplication.instance().mTopActivity?.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

                return 5
            }

            "broadcast" -> return 6
        }
        // Reached by any type not listed above, including a null type when params exist.
        return 0
    }

    /**
     * Returns -1 when the page path is missing, otherwise resultCode whether or not a screen was
     * opened.
     */
    private fun routePage(param: Bundle, resultCode: Int): Int {
        val pageId = param.getString(SchemeKeys.KEY_PAGEPATH) ?: return -1
        // Only the string "true", in any letter case, gives true; when the key is absent the
        // default "false" applies. Only the register page uses this flag.
        val ref = param.getString("cod_enabled", "false")?.toBoolean() ?: false
        when (pageId) {
            "tracking" -> {
                val searchText = param.getString("searchText", "")
                // An empty or absent searchText opens nothing but still yields resultCode.
                if (!TextUtils.isEmpty(searchText)) {
                    val act: Context? = ExpressApplication.instance().mTopActivity
                    act?.let {
                        parcelQueryApi.startQuickInquire(it, Bundle().apply {
                            putString("pno", searchText)
                        })
                    }
                }
            }

            "register" -> {
                ExpressApplication
                        .instance()
                        .mTopActivity
                        ?.startActivity<UserShellActivity>(
                                "fragment_class_name" to "com.velmebex.express.register.RegisterFragment",
                                "params" to Bundle().apply {
                                    putBoolean("open_cod_flag", ref)
                                })
            }

            "shipment_detail" -> {
                ExpressApplication
                        .instance()
                        .mTopActivity
                        ?.startActivity<UserShellActivity>(
                                "fragment_class_name" to "com.velmebex.enterpriseuser.record.ParcelDetailFragment",
                                "params" to Bundle().apply {
                                    putString("onlyPno", param.getString("pno"))
                                    // isReceiveParcel is true only when hurry_parcel_type is
                                    // exactly the string "2".
                                    putBoolean("isReceiveParcel", param.getString("hurry_parcel_type") == "2")
                                })
            }

            "customer_service" -> {
                // Main-screen destinations differ only in the index and action strings given to
                // mainApi.start.
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "0")
                    putString("action", "customer_service")
                })
            }

            "order_history" -> {
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "2")
                    putString("action", "order")
                })
            }
            "apply_compensation" -> {
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "1")
                    putString("action", "apply_compensation")
                })
            }
            "cod_calendar" -> {
                val mAct: Context? = ExpressApplication.instance().mTopActivity
                if (mAct != null) {
                    // The page suffix is appended to the base URL with no separator added, so any
                    // slash must come from the base.
                    WebActivityLauncher.startWebActivity(mAct, FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "user_ui") + "cod_calender")
                }
            }

            "integral" -> {
                val mAct: Context? = ExpressApplication.instance().mTopActivity
                if (mAct != null) {
                    WebActivityLauncher.startWebActivity(mAct, FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "user_ui") + "integral/home")
                }
            }
            "coupons" -> {
                val mAct: Context? = ExpressApplication.instance().mTopActivity
                if (mAct != null) {
                    WebActivityLauncher.startWebActivity(mAct, FlashWebActivity.WEB_PARAM_URL to AppUrls.fetchCallUrl(false, "user_ui") + "coupon")
                }
            }
            "scanfcp" -> {
                // Login is required only when neither a common nor a ka user is cached.
                if (userCacheService.commonUser() == null && userCacheService.kaUser() == null) {
                    val mAct: Context? = ExpressApplication.instance().mTopActivity
                    mAct?.let { launcherApi.start(it) }
                } else {
                    val uData: UserData? = userCacheService.commonUser()
                    // The instalment screen needs a common user whose profile has both pin and
                    // open_user_id; a ka-only user or an incomplete profile goes to the scan
                    // result screen.
                    if (uData != null && !TextUtils.isEmpty(uData.profile?.pin) && !TextUtils.isEmpty(uData.profile?.open_user_id)) {
                        val mAct: Context? = ExpressApplication.instance().mTopActivity
                        if (mAct != null) {
                            fcpForeignApi.toSelectInstalment(mAct, param)
                        }
                    } else {
                        val mAct: Context? = ExpressApplication.instance().mTopActivity
                        if (mAct != null) {
                            fcpForeignApi.toFcpScanResult(mAct, 820001)
                        }
                    }
                }
            }
            "packing" -> {
                materialActionApi.materialRecord(ExpressApplication.instance().mTopActivity as Context)
            }

            "scan" -> {
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "0")
                    putString("action", "scan")
                })
            }

            "idcode" -> {
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "0")
                    putString("action", "idcode")
                })
            }
            "callcourier",
            "ticket",
            "booking" -> {
                // callcourier, ticket and booking all open the same tab and action as
                // order_history.
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "2")
                    putString("action", "order")
                })
            }
            "branches" -> {
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "0")
                    putString("action", "branches")
                })
            }
            "register_cod" -> {
                mainApi.start(ExpressApplication.instance().mTopActivity as Context, Bundle().apply {
                    putString("index", "0")
                    putString("action", "register_cod")
                })
            }
            "compensation_process" -> {
                val mAct: Context? = ExpressApplication.instance().mTopActivity
                mAct?.startActivity<UserShellActivity>(
                        "fragment_class_name" to "com.velmebex.common.compensation.CompensationFragment"
                )
            }
            "rootlogin" -> {
                val mAct: Context? = ExpressApplication.instance().mTopActivity
                mAct?.let { launcherApi.start(it) }
            }
            "fcphome" -> {
                val mAct: Context? = ExpressApplication.instance().mTopActivity
                if (mAct != null) {
                    // Unlike scanfcp, only a common user counts here; a ka-only user is sent to
                    // login.
                    if (userCacheService.commonUser() == null) {
                        launcherApi.start(mAct)
                    } else {
                        fcpForeignApi.start(mAct)
                    }
                }
            }
            "callCenter" -> {
                // With no call-center number nothing opens, but the same resultCode is returned,
                // so callers cannot tell the two outcomes apart.
                if (TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance()).callCenterPh)) {
                    return resultCode
                }

                ExpressApplication.instance().mTopActivity?.startActivity<FlashWebActivity>(FlashWebActivity.WEB_PARAM_URL to BaseURL.fComm())
            }
            "flashdesk" -> {
                // Same check and target as callCenter.
                if (TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance()).callCenterPh)) {
                    return resultCode
                }

                ExpressApplication.instance().mTopActivity?.startActivity<FlashWebActivity>(FlashWebActivity.WEB_PARAM_URL to BaseURL.fComm())
            }
            else -> {
                // Unknown page ids become an ACTION_VIEW intent on PREFIX plus the id, carrying
                // the original params, so any activity with a matching filter can take it; if none
                // exists the exception is only printed.
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse(SchemeService.PREFIX + pageId)
                    intent.putExtra(SchemeKeys.KEY_BIZPARAM, param)
                    ExpressApplication.instance().mTopActivity?.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

            }
        }
        // Reached for every handled or unhandled page id except the callCenter and flashdesk early
        // returns, which give the same value.
        return resultCode
    }

}
