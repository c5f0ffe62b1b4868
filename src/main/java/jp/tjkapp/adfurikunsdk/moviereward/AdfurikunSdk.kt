/*
 * Ties the SDK to the application in init() and fans activity lifecycle callbacks out to the
 * formats registered as observers. Each observer receives only the calls of its own activity. The
 * observer list is guarded by the object's lock. dispatch copies the matching observers under the
 * lock and calls them outside it, so an observer may unregister itself during the call, as a
 * destroy through release() does.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Process-wide SDK state: the application context, the main-thread handler, the network test
 * mode of the ad settings, and the lifecycle observers that follow their activity.
 */
object AdfurikunSdk {
    var appContext: Context? = null
        private set

    /**
     * The handler is created on first use.
     */
    val mainThreadHandler: Handler? by lazy { Handler(Looper.getMainLooper()) }

    private var application: Application? = null

    private val observers = ArrayList<AdfurikunLifeCycleObserver>()

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Creation and state saving are not passed on.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) = dispatch(activity) { it.onStart() }
        override fun onActivityResumed(activity: Activity) = dispatch(activity) { it.onResume() }
        override fun onActivityPaused(activity: Activity) = dispatch(activity) { it.onPause() }
        override fun onActivityStopped(activity: Activity) = dispatch(activity) { it.onStop() }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) = dispatch(activity) { it.onDestroy() }
    }

    @JvmStatic
    @Synchronized
    fun init(activity: Activity) {
        // A repeated init with the same application changes nothing, so the callbacks are
        // registered once per application.
        if (application !== activity.application) {
            application = activity.application
            appContext = activity.applicationContext
            activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    /** True when the ad settings switch the networks' test mode on. */
    @JvmStatic
    fun isAdNetworkTestMode(): Boolean = appContext?.let { AdfurikunSettings.isTestMode(it) } ?: false

    @JvmStatic
    @Synchronized
    fun registerLifeCycleObserver(observer: AdfurikunLifeCycleObserver) {
        // Duplicates are ignored, so an observer gets each event once.
        if (!observers.contains(observer)) observers.add(observer)
    }

    @JvmStatic
    @Synchronized
    fun unregisterLifeCycleObserver(observer: AdfurikunLifeCycleObserver) {
        observers.remove(observer)
    }

    private fun dispatch(activity: Activity, call: (AdfurikunLifeCycleObserver) -> Unit) {
        // Observers are matched by identity against their activity.
        val targets = synchronized(this) { observers.filter { it.mHolderActivity === activity } }
        targets.forEach(call)
    }
}
