package com.velmebex.core.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.velmebex.core.net.CodeHandler
import java.util.ServiceLoader

/**
 * Base Application of the app. It keeps the running instance, the activity in front
 * (mTopActivity) and the server mode, and supplies the app config.
 */
open class ExpressApplication : Application(), AppConfig {

    /**
     * The activity most recently created or resumed, or null once it is destroyed.
     */
    var mTopActivity: Activity? = null
        private set

    /**
     * Code handlers registered as services (META-INF/services/com.velmebex.core.net.CodeHandler),
     * loaded once.
     */
    private val codeHandlers: List<CodeHandler> by lazy {
        ServiceLoader.load(CodeHandler::class.java, javaClass.classLoader).toList()
    }

    override fun onCreate() {
        super.onCreate()
        InstanceHolder.application = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                mTopActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                mTopActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (mTopActivity === activity) {
                    mTopActivity = null
                }
            }
        })
    }

    override fun specifiedCodeHandlers(): List<CodeHandler> = codeHandlers

    object InstanceHolder {
        internal lateinit var application: ExpressApplication

        fun instance(): ExpressApplication = application
    }

    companion object {
        /**
         * The backend in use; BaseURL and AppUrls read it on every call.
         */
        var serverMode: ServerMode = ServerMode.ONLINE

        fun instance(): ExpressApplication = InstanceHolder.instance()
    }
}
