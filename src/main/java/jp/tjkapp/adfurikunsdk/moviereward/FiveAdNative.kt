/*
 * Wraps an untyped ad object and reaches every member through reflection by method name, so
 * nothing here links against the wrapped class's own methods. Each getter falls back to a default
 * ("", 0, null or NOT_LOADED) when the wrapped object is null, the method is missing, the result
 * has another type, or the call throws. Actions such as registerViews, replay and enableSound
 * swallow failures in the same way. Image loading builds a dynamic proxy that implements the SDK's
 * nested callback interface and forwards it to LoadImageListener. The only state is the wrapped
 * object, and the code needs no call order.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Bitmap
import android.view.View

import com.elvovia.ad.CreativeType
import com.elvovia.ad.FiveAdListener
import com.elvovia.ad.FiveAdState

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class FiveAdNative(detail: Any?) {

    private val wrappedAd: Any? = detail

    interface LoadImageListener {
        fun onImageLoad(image: Bitmap?)
    }

    val videoView: View?
        get() {
            return try {
                // The method is looked up anew on every access, and getMethod finds only public
                // methods. If wrappedAd is null, the whole chain yields null, which is returned as
                // is.
                wrappedAd?.javaClass?.getMethod("getVideoView")?.invoke(wrappedAd) as? View
            } catch (e: Exception) {
                null
            }
        }

    val adTitle: String
        get() {
            return try {
                // A null result or a non-String result both fall to the empty string, so callers
                // cannot tell them apart from a real empty title.
                wrappedAd?.javaClass?.getMethod("getAdTitle")?.invoke(wrappedAd) as? String ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    val advertiserName: String
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getAdvertiserName")?.invoke(wrappedAd) as? String
                    ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    val descriptionText: String
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getDescriptionText")?.invoke(wrappedAd) as? String
                    ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    val buttonText: String
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getButtonText")?.invoke(wrappedAd) as? String ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    val contentViewLogicalWidth: Int
        get() {
            return try {
                // invoke returns a boxed Integer, which as? Int accepts. A result of any other
                // numeric type, such as Long, becomes 0.
                wrappedAd?.javaClass?.getMethod("getContentViewLogicalWidth")?.invoke(wrappedAd) as? Int
                    ?: 0
            } catch (e: Exception) {
                0
            }
        }

    val contentViewLogicalHeight: Int
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getContentViewLogicalHeight")?.invoke(wrappedAd) as? Int
                    ?: 0
            } catch (e: Exception) {
                0
            }
        }

    val listener: FiveAdListener?
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getListener")?.invoke(wrappedAd) as? FiveAdListener
            } catch (e: Exception) {
                null
            }
        }

    val slotId: String
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getSlotId")?.invoke(wrappedAd) as? String ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    var fiveAdTag: String
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getFiveAdTag")?.invoke(wrappedAd) as? String ?: ""
            } catch (e: Exception) {
                ""
            }
        }
        set(value) {
            try {
                // The parameter type must be exactly String, or lookup throws. This is the only
                // member that prints its failure; it still does not rethrow.
                wrappedAd?.javaClass?.getMethod("setFiveAdTag", String::class.java)
                    ?.invoke(wrappedAd, value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    val state: FiveAdState
        get() {
            return try {
                // Because every failure maps to NOT_LOADED, callers see a missing or broken
                // wrapper as an ad that is not loaded yet.
                wrappedAd?.javaClass?.getMethod("getState")?.invoke(wrappedAd) as? FiveAdState
                    ?: FiveAdState.NOT_LOADED
            } catch (e: Exception) {
                FiveAdState.NOT_LOADED
            }
        }

    val creativeType: CreativeType
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getCreativeType")?.invoke(wrappedAd) as? CreativeType
                    ?: CreativeType.NOT_LOADED
            } catch (e: Exception) {
                CreativeType.NOT_LOADED
            }
        }

    val adParameter: String
        get() {
            return try {
                wrappedAd?.javaClass?.getMethod("getAdParameter")?.invoke(wrappedAd) as? String ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    fun registerViews(parent: View?, clickableView: View?, clickableViews: List<View>) {
        try {
            // Lookup uses the java.util.List interface as the third parameter type, so the target
            // must declare exactly that type. Any mismatch is ignored silently.
            wrappedAd?.javaClass?.getMethod("registerViews", View::class.java, View::class.java, List::class.java)?.invoke(wrappedAd, parent, clickableView, clickableViews)
        } catch (e: Exception) {
        }
    }

    fun loadIconImageAsync(listener: LoadImageListener) {
        invokeImageLoad("loadIconImageAsync", listener)
    }

    fun loadInformationIconImageAsync(listener: LoadImageListener) {
        invokeImageLoad("loadInformationIconImageAsync", listener)
    }

    private fun invokeImageLoad(methodName:String, listener: LoadImageListener) {
        try {
            // The nested interface is loaded by its binary name with '$'. If the class is absent,
            // the exception is swallowed and the listener is never called.
            var loadCallback = Class.forName("com.elvovia.ad.FiveAdNative\$LoadImageCallback")
            // The proxy is created in the interface's own class loader, so it can be passed to the
            // SDK method whose parameter has that type.
            var callback = Proxy.newProxyInstance(loadCallback.classLoader, arrayOf(loadCallback),
                                                  LoadImageHandler(listener))
            // With a null wrappedAd, nothing is invoked and the listener gets no callback at all,
            // not even a null image.
            wrappedAd?.javaClass?.getMethod(methodName, loadCallback)?.invoke(wrappedAd, callback)
        } catch (e: Exception) {
        }
    }

    fun replay() {
        try {
            wrappedAd?.javaClass?.getMethod("replay")?.invoke(wrappedAd)
        } catch (e: Exception) {
        }

    }

    fun isSoundEnabled(): Boolean {
        return try {
            wrappedAd?.javaClass?.getMethod("isSoundEnabled")?.invoke(wrappedAd) as? Boolean ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun enableSound(sound: Boolean) {
        try {
            // In Kotlin, Boolean::class.java is the primitive boolean type, so this matches
            // enableSound(boolean) and not enableSound(java.lang.Boolean).
            wrappedAd?.javaClass?.getMethod("enableSound", Boolean::class.java)?.invoke(wrappedAd, sound)
        } catch (e: Exception) {
        }
    }

    inner class LoadImageHandler(var listener: LoadImageListener?) : InvocationHandler {

        /**
         * Every call on the proxy arrives here. Only onImageLoad is forwarded: its first argument
         * goes to the listener as a Bitmap, or as null if it is not one. All calls return null.
         */
        override fun invoke(proxy: Any?, method: Method?, arguments: Array<Any?>?): Any? {
            try {
                when (method?.name) {
                    "onImageLoad" -> listener?.onImageLoad(arguments?.get(0) as? Bitmap)
                }
            } catch (e: Exception) {
            }
            return null
        }

    }

}
