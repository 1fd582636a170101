/*
 * Maps a server mode (DEVELOP, TRAINING, ONLINE) and a service key to the base address or page
 * link the app calls or opens. Every public method consults serverUrl(), directly or through
 * getOfficialUrl or the release-site getter. When the velmebex.server.url property is set, that
 * one value replaces the per-mode host: returned as is, trimmed of trailing slashes for the
 * official site, or with a page path appended directly. Otherwise the page methods read
 * ExpressApplication.serverMode on each call, while nativeHostUrl and webHostUrl take the mode
 * from their caller. Debug hosts are vars or computed getters, so a change made at runtime shows
 * on the next call.
 */
package com.velmebex.express.core

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.ServerMode
import locale.LocaleHelper

/**
 * A singleton, so all hosts here are shared by the whole process, and a change to any var affects
 * every later caller.
 */
object BaseURL {
    /**
     * App host that nativeHostUrl returns for the "app" key and webHostUrl returns for the
     * "userAgent" key.
     */
    private val app_release_url = "https://app.courier.example/"

    /**
     * General web host that webHostUrl returns when the key matches none of its named cases.
     */
    private val web_release_url = "https://user-api.courier.example/"
    /**
     * These release API bases each end in a slash after their service path, so callers append only
     * the endpoint; nativeHostUrl picks them by the keys php, ka, pub and user.
     */
    private val php_api_release_url = "https://user-api.courier.example/api/user_p/"
    private val ka_api_release_url = "https://user-api.courier.example/api/ka/v1/"
    private val open_api_release_url = "https://user-api.courier.example/api/pub/v1/"
    private val user_api_release_url = "https://user-api.courier.example/api/user/v1/"
    /**
     * The user UI bases end in "#/", so radar, account, FAQ and outlet pages join as hash routes
     * with no slash of their own.
     */
    private val user_ui_release_url = "https://user-ui.courier.example/#/"
    /**
     * Computed on each read, so the override also replaces the release site in methods that skip
     * getOfficialUrl, such as shareUrl and getPrivacyUrl; trailing slashes are trimmed because
     * those callers add their own leading slash.
     */
    private val official_website_release_url get() = serverUrl()?.trimEnd('/') ?: "https://www.courier.example"//官网

    private val web_shop_release_url = "https://shop.warehouse.example"//商城

    //Training Env
    private val app_training_url = "https://report-tra.courier.example/"

    /**
     * Training hosts mirror the release set one to one, so each new service key needs a value in
     * this group as well as in the release and debug groups.
     */
    private val web_training_url = "https://user-api-tra.courier.example/"
    private val php_api_training_url = "https://user-api-tra.courier.example/api/user_p/"
    private val ka_api_training_url = "https://user-api-tra.courier.example/api/ka/v1/"
    private val open_api_training_url = "https://user-api-tra.courier.example/api/pub/v1/"
    private val user_api_training_url = "https://user-api-tra.courier.example/api/user/v1/"
    private val user_ui_training_url = "https://user-ui-tra.courier.example/#/"
    /**
     * A plain constant, unlike the release site; getOfficialUrl applies the override before it
     * falls back to this value.
     */
    private val official_website_training_url = "https://www-tra.courier.example"//官网
    private val web_shop_training_url = "https://shop-training.warehouse.example"//商城


    //SIt Env
    private val app_debug_url: String get() = "https://report-my-dev.devhost.example/"

    /**
     * Shared by the web, ka, pub and user debug addresses below; because those are getters,
     * reassigning this at runtime moves all four on their next read.
     */
    var debugApiHost = "https://dev07-my-api.devhost.example"
    private val web_debug_url: String get() = "$debugApiHost/"

    /**
     * A getter like its neighbours but with a fixed address, so changing debugApiHost does not
     * move it.
     */
    private val php_api_debug_url: String get() = "http://192.168.7.70:8584/"

    private val ka_api_debug_url: String get() = "$debugApiHost/api/ka/v1/"
    private val open_api_debug_url: String get() = "$debugApiHost/api/pub/v1/"

    private val user_api_debug_url: String get() = "$debugApiHost/api/user/v1/"
    /**
     * From here on, every debug address except the shop one is a var, while the training and
     * release values are vals, so only the DEVELOP targets can be repointed at runtime.
     */
    var user_ui_debug_url = "https://dev-01-my-user-ui.devhost.example/#/"
    var credit_pay_debug_url = "https://sit-creditapp-api.lending.example/"
    val credit_pay_training_url = "https://test-creditapp-api.lending.example/"
    val credit_pay_release_url = "https://creditapp-api.lending.example/"

    var credit_pay_img_debug_url = "https://sit-files-api.lending.example/"
    val credit_pay_img_training_url = "https://test-files-api.lending.example/"
    val credit_pay_img_release_url = "https://files-api.lending.example/"


    /**
     * The shop hosts differ in their ending: this debug one ends in a hash route, the training and
     * release ones have no trailing slash, so callers cannot rely on one form.
     */
    private val web_shop_debug_url: String get() = "https://dev-01-my-smart-shop.devhost.example/#/"
    /**
     * Mutable, so the DEVELOP site behind getOfficialUrl can be repointed; it has no trailing
     * slash, the same form getOfficialUrl returns in the other modes.
     */
    var official_website_debug_url: String = "http://192.168.7.90:8092"//官网

    /**
     * Wallet API hosts for the "flp" key of nativeHostUrl; the web hosts below serve the "flp_web"
     * key of webHostUrl.
     */
    var flp_debug_url = "http://sit-wallet-api.ewallet.example/"
    val flp_training_url = "https://test-wallet-api.ewallet.example/"
    val flp_release_url = "https://wallet-api.ewallet.example/"

    var flp_web_debug_url = "https://sit-wallet.ewallet.example/"
    val flp_web_training_url = "https://test-wallet.ewallet.example/"
    val flp_web_release_url = "https://wallet.ewallet.example/"

    /**
     * Hosts for the "integral" key of nativeHostUrl.
     */
    var integral_debug_url = "http://10.251.80.8091/"
    val integral_training_url = "https://user-api-tra.courier-global.example/"
    val integral_release_url = "https://user-api.courier-global.example/"

    /**
     * Hosts for the "flashdesk" key of nativeHostUrl.
     */
    var flash_desk_debug_url = "https://desk5.devhost.example/"
    val flash_desk_training_url = "https://desk13.devhost.example/"
    val flash_desk_release_url = "https://support.helpdesk.example/"

    var flash_sme_debug_url = "https://sit-smeapp.lending.example"
    private val flash_sme_training_url = "https://test-smeapp.lending.example"
    private val flash_sme_release_url = "https://smeapp.lending.example"
    /**
     * Hosts for the "getway" key of nativeHostUrl; each ends in "/gw/", so endpoints append
     * directly.
     */
    var flash_get_way_debug_url = "https://dev-05-my-gateway-app-customer.devhost.example/gw/"
    private val flash_get_way_training_url = "https://user-api-tra.courier.example/gw/"
    private val flash_get_way_release_url = "https://user-api.courier.example/gw/"

    /** The setting velmebex.server.url: when it is set, every host here is that server. */
    private fun serverUrl(): String? = System.getProperty("velmebex.server.url")

    /**
     * Returns the official site root: a set override wins after trailing slashes are trimmed;
     * otherwise the mode picks one of the three site values. Example: override "S/" gives "S", and
     * optCodUrl then yields "S/fle/agreement/terms-conditions-of-cod/".
     */
    private fun getOfficialUrl(): String {
        serverUrl()?.let { return it.trimEnd('/') }
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                official_website_debug_url
            }
            ServerMode.TRAINING -> {
                official_website_training_url
            }
            ServerMode.ONLINE -> {
                official_website_release_url
            }
        }
    }

    //辐射区详细
    fun remoteAreaUrl(tag: Int = 0): String {
        // All three branches build the same path, so the mode changes the result only through
        // getOfficialUrl; a path that should differ by mode belongs in its own branch.
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${getOfficialUrl()}/outer/remote"
            }
            ServerMode.TRAINING -> {
                "${getOfficialUrl()}/outer/remote"
            }
            ServerMode.ONLINE -> {
                "${getOfficialUrl()}/outer/remote"
            }
        }
    }

    //COD断班
    fun optCodUrl(): String {
        // The slash before the path is added here because the default site roots have no trailing
        // one.
        return "${getOfficialUrl()}/fle/agreement/terms-conditions-of-cod/"
    }

    //收件人不付费
    fun optReceiveCodUrl(): String {
        return "${getOfficialUrl()}/fle/agreement/terms-cod-for-recipients/"
    }

    //水果文章链接
    fun fruitsUrl(): String {
        // Reads the release-site getter, not getOfficialUrl, so in DEVELOP and TRAINING this still
        // gives the release site unless the override is set.
        return "$official_website_release_url/term/"
    }

    //专区
    fun specialAreUrl(): String {
        // DEVELOP pins the language segment to zh, while TRAINING and ONLINE take it from the
        // current locale; with an English locale in TRAINING the result ends in "/en/outer/area/".
        val local = when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${getOfficialUrl()}/zh/outer/area/"
            }
            ServerMode.TRAINING -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/outer/area/"
            }
            ServerMode.ONLINE -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/outer/area/"
            }
        }
        return local
    }

    fun serviceAgreementUrl(): String {
        return "${getOfficialUrl()}/pact/company-agreement/"
    }

    fun optFruitUrl(): String {
        return "${getOfficialUrl()}/fle/agreement/fruit-delivery/"
    }

    fun optInsureUrl(): String {
        // The language segment comes from the current locale in every mode, unlike specialAreUrl,
        // which pins DEVELOP to zh.
        val local = when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/outerpackagingdamage-insurance-agreement"
            }
            ServerMode.TRAINING -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/outerpackagingdamage-insurance-agreement"
            }
            ServerMode.ONLINE -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/outerpackagingdamage-insurance-agreement"
            }
        }
        return local
    }

    //自定义分享链接
    fun shareUrl(): String {
        // Like fruitsUrl, getFruitLink and getPrivacyUrl, this ignores the mode and always builds
        // on the release site or the override.
        return "$official_website_release_url/tracking"
    }

    //水果分享链接 自定义
    fun getFruitLink(): String {
        return "$official_website_release_url/term/"
    }

    //隐私协议
    fun getPrivacyUrl(): String {
        return "$official_website_release_url/pact/privacy-agreement/"
    }

    //水果保价协议文章链接
    fun insuranceAgreementUrl(): String {
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${getOfficialUrl()}/fle/agreement/flash-care/"
            }
            ServerMode.TRAINING -> {
                "${getOfficialUrl()}/fle/agreement/flash-care/"
            }
            ServerMode.ONLINE -> {
                "${getOfficialUrl()}/fle/agreement/flash-care/"
            }
        }
    }

    //水果保险凭证链接
    fun insuranceCertificateUrl(): String {
        // The override is joined with no slash, so it needs its own trailing one: override "S/"
        // gives "S/YFCQH7". Without an override, every mode returns the same link.
        serverUrl()?.let { return "${it}YFCQH7" }
        return "https://short.example/YFCQH7"
    }

    //跳登记
    fun registerUrl(): String {
        // Uses the locale language in all modes, whereas forgetPwdUrl pins DEVELOP to zh.
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/register/main/"
            }
            ServerMode.TRAINING -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/register/main/"
            }
            ServerMode.ONLINE -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/register/main/"
            }
        }
    }

    fun contraband(): String {
        // The override becomes the page root with the hash route appended directly; without it
        // each mode has its own inline host, which none of the fields above can change.
        serverUrl()?.let { return "$it#/contraband-detail" }
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "http://192.168.0.222:9302/#/contraband-detail"
            }
            ServerMode.TRAINING -> {
                "https://kit-ui2-tra.courier.example/#/contraband-detail"
            }
            ServerMode.ONLINE -> {
                "https://kit-ui2.courier.example/#/contraband-detail"
            }
        }
    }

    fun freightAgreementUrl(): String {
        return when (ExpressApplication.serverMode) {
            // Every branch, the else included, builds the same path, so the mode reaches the
            // result only through getOfficialUrl.
            ServerMode.DEVELOP -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language ?: "en"}/freight-insurance-agreement/"
            }
            ServerMode.TRAINING -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language ?: "en"}/freight-insurance-agreement/"
            }
            ServerMode.ONLINE -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language ?: "en"}/freight-insurance-agreement/"
            }
            else -> {
                "${getOfficialUrl()}/${LocaleHelper.getLocal().language ?: "en"}/freight-insurance-agreement/"
            }
        }
    }

    fun speedAgreementUrl(): String {
        // Builds on the release-site getter, so like shareUrl it ignores the mode, with the locale
        // language as the first path segment.
        return "$official_website_release_url/${LocaleHelper.getLocal().language ?: "en"}/outer/speed/"
    }

    //忘记密码
    fun forgetPwdUrl(): String {
        return when (ExpressApplication.serverMode) {
            // DEVELOP pins the language to zh, as specialAreUrl does.
            ServerMode.DEVELOP -> "${getOfficialUrl()}/zh/register/forget/"
            ServerMode.TRAINING -> "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/register/forget/"
            ServerMode.ONLINE -> "${getOfficialUrl()}/${LocaleHelper.getLocal().language}/register/forget/"
        }
    }

    fun fComm(): String {
        // With an override the chat page is built from it alone and carries no query parameters;
        // DEVELOP and TRAINING share one chat address and ONLINE has its own.
        serverUrl()?.let { return "${it}c/#/chat-web" }
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "https://desk13.chat.example/c/#/chat-web?v=1&t=TRAINING_TENANT_ID&c=TRAINING_CHANNEL_ID"
            }
            ServerMode.TRAINING -> {
                "https://desk13.chat.example/c/#/chat-web?v=1&t=TRAINING_TENANT_ID&c=TRAINING_CHANNEL_ID"
            }
            ServerMode.ONLINE -> {
                "https://online.chat.example/c/#/chat-web?v=1&t=TENANT_ID&c=CHANNEL_ID"
            }
        }
    }


    //闪客雷达
    fun radarUrl(): String {
        // Override "S/" gives "S/radar"; otherwise radar joins the mode's user UI base, whose "#/"
        // ending makes it a hash route.
        serverUrl()?.let { return "${it}radar" }
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${user_ui_debug_url}radar"
            }
            ServerMode.TRAINING -> {
                "${user_ui_training_url}radar"
            }
            ServerMode.ONLINE -> {
                "${user_ui_release_url}radar"
            }
        }
    }

    fun radarPreviewUrl(): String {
        // Preview page on the official site, separate from the user UI page that radarUrl returns.
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${getOfficialUrl()}/outer/radar/"
            }
            ServerMode.TRAINING -> {
                "${getOfficialUrl()}/outer/radar/"
            }
            ServerMode.ONLINE -> {
                "${getOfficialUrl()}/outer/radar/"
            }
        }
    }

    fun kaCustomerUrl(): String {
        // Joined the same way as radarUrl, giving the account route of the user UI.
        serverUrl()?.let { return "${it}account" }
        return when (ExpressApplication.serverMode) {
            ServerMode.DEVELOP -> {
                "${user_ui_debug_url}account"
            }
            ServerMode.TRAINING -> {
                "${user_ui_training_url}account"
            }
            ServerMode.ONLINE -> {
                "${user_ui_release_url}account"
            }
        }
    }

    /**
     * Returns a service base for the given mode and key; a set override is returned unchanged for
     * every key. Keys that match no branch get the user API base, the same as "user". Example:
     * (TRAINING, "ka") gives ka_api_training_url, and (ONLINE, "abc") gives user_api_release_url.
     */
    fun nativeHostUrl(serverMode: ServerMode, urlType: String): String {
        serverUrl()?.let { return it }
        return when (urlType) {
            "php" -> {
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        php_api_debug_url
                    }
                    ServerMode.TRAINING -> {
                        php_api_training_url
                    }
                    ServerMode.ONLINE -> {
                        php_api_release_url
                    }
                }
            }
            "ka" -> {
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        ka_api_debug_url
                    }
                    ServerMode.TRAINING -> {
                        ka_api_training_url
                    }
                    ServerMode.ONLINE -> {
                        ka_api_release_url
                    }
                }
            }
            "pub" -> {
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        open_api_debug_url
                    }
                    ServerMode.TRAINING -> {
                        open_api_training_url
                    }
                    ServerMode.ONLINE -> {
                        open_api_release_url
                    }
                }
            }
            "app" -> {
                // This branch has no return of its own; its when gives the value of the outer
                // when, which the function returns, so the result matches the branches that
                // return.
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        app_debug_url
                    }
                    ServerMode.TRAINING -> {
                        app_training_url
                    }
                    ServerMode.ONLINE -> {
                        app_release_url
                    }
                }
            }
            "flp" ->{
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        flp_debug_url
                    }
                    ServerMode.TRAINING -> {
                        flp_training_url
                    }
                    ServerMode.ONLINE -> {
                        flp_release_url
                    }
                }
            }
            "integral" ->{
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        integral_debug_url
                    }
                    ServerMode.TRAINING -> {
                        integral_training_url
                    }
                    ServerMode.ONLINE -> {
                        integral_release_url
                    }
                }
            }
            "credit" ->{
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        credit_pay_debug_url
                    }
                    ServerMode.TRAINING -> {
                        credit_pay_training_url
                    }
                    ServerMode.ONLINE -> {
                        credit_pay_release_url
                    }
                }
            }
            "credit_image" ->{
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        credit_pay_img_debug_url
                    }
                    ServerMode.TRAINING -> {
                        credit_pay_img_training_url
                    }
                    ServerMode.ONLINE -> {
                        credit_pay_img_release_url
                    }
                }
            }
            "flashdesk" ->{
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        flash_desk_debug_url
                    }
                    ServerMode.TRAINING -> {
                        flash_desk_training_url
                    }
                    ServerMode.ONLINE -> {
                        flash_desk_release_url
                    }
                }
            }

            "getway" ->{
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        flash_get_way_debug_url
                    }
                    ServerMode.TRAINING -> {
                        flash_get_way_training_url
                    }
                    ServerMode.ONLINE -> {
                        flash_get_way_release_url
                    }
                }
            }

            "user" -> {
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        user_api_debug_url
                    }
                    ServerMode.TRAINING -> {
                        user_api_training_url
                    }
                    ServerMode.ONLINE -> {
                        user_api_release_url
                    }
                }
            }

            else -> {
                // Mirrors the "user" branch, so a misspelled key resolves to the user API instead
                // of failing.
                return when (serverMode) {
                    ServerMode.DEVELOP -> {
                        user_api_debug_url
                    }
                    ServerMode.TRAINING -> {
                        user_api_training_url
                    }
                    ServerMode.ONLINE -> {
                        user_api_release_url
                    }
                }
            }
        }
    }

    /**
     * Returns a web page base for the given mode and key. With the override set, only QA and
     * findBranch add a page name through the map; any other key gets an empty suffix from orEmpty.
     * Example: override "S/" with "QA" gives "S/FAQ-customer-list", and with "shop" it gives "S/".
     */
    fun webHostUrl(serverMode: ServerMode, urlType: String): String {
        serverUrl()?.let { return it + mapOf("QA" to "FAQ-customer-list", "findBranch" to "nearby-outlets")[urlType].orEmpty() }
        return when (urlType) {
            "shop" -> {
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        web_shop_debug_url
                    }
                    ServerMode.TRAINING -> {
                        web_shop_training_url
                    }
                    ServerMode.ONLINE -> {
                        web_shop_release_url
                    }
                }
            }
            "user_ui" -> {
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        user_ui_debug_url
                    }
                    ServerMode.TRAINING -> {
                        user_ui_training_url
                    }
                    ServerMode.ONLINE -> {
                        user_ui_release_url
                    }
                }
            }

            "QA" -> {
                // These page names must match the override map above, or the results with and
                // without the override diverge.
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        "${user_ui_debug_url}FAQ-customer-list"
                    }
                    ServerMode.TRAINING -> {
                        "${user_ui_training_url}FAQ-customer-list"
                    }
                    ServerMode.ONLINE -> {
                        "${user_ui_release_url}FAQ-customer-list"
                    }
                }
            }

            "findBranch" -> {
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        "${user_ui_debug_url}nearby-outlets"
                    }
                    ServerMode.TRAINING -> {
                        "${user_ui_training_url}nearby-outlets"
                    }
                    ServerMode.ONLINE -> {
                        "${user_ui_release_url}nearby-outlets"
                    }
                }
            }

            "userAgent" -> {
                // Same app hosts that nativeHostUrl returns for "app".
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        app_debug_url
                    }
                    ServerMode.TRAINING -> {
                        app_training_url
                    }
                    ServerMode.ONLINE -> {
                        app_release_url
                    }
                }
            }
            "flp_web" -> {
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        flp_web_debug_url
                    }
                    ServerMode.TRAINING -> {
                        flp_web_training_url
                    }
                    ServerMode.ONLINE -> {
                        flp_web_release_url
                    }
                }
            }
            "credit_web" -> {
                // Credit web hosts are inline literals, not fields, so unlike the credit API debug
                // host they cannot be repointed at runtime.
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        "http://192.168.0.222:8994/"
                    }
                    ServerMode.TRAINING -> {
                        "https://test-creditapp.lending.example/"
                    }
                    ServerMode.ONLINE -> {
                        "https://creditapp.lending.example/"
                    }
                }
            }
            else -> {
                // Any other key, misspellings included, falls back to the mode's general web host.
                when (serverMode) {
                    ServerMode.DEVELOP -> {
                        web_debug_url
                    }
                    ServerMode.TRAINING -> {
                        web_training_url
                    }
                    ServerMode.ONLINE -> {
                        web_release_url
                    }
                }
            }
        }
    }
}
