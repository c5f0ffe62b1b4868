/*
 * Adapts Adfurikun native ads to MoPub's renderer interface. createAdView inflates the binder's
 * layout without attaching it. renderAdView looks up or builds a holder for that view, empties the
 * view, puts the ad's own native view inside it and makes it visible, then binds the binder's
 * extra resource ids to the ad's extras. Holders are cached per view in a weak map, so rendering
 * into the same view again reuses its holder.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.NativeRendererHelper
import java.util.WeakHashMap

 class AdfurikunMoPubNativeRender (private val viewBinder: ViewBinder) : MoPubAdRenderer<AdfurikunMoPubNativeAd.MoPubNative> {
     /**
      * Weak keys let a holder go once its ad view is no longer referenced elsewhere.
      */
     private var viewHolders: WeakHashMap<View, MoPubViewHolder>? = WeakHashMap()

     class ViewBinder constructor (builder: Builder) {

         // Only layoutId is a primary-constructor property, so the data-class equals, hashCode and
         // copy ignore extras.
         data class Builder constructor(
             var layoutId: Int
         ) {
             var extras: MutableMap<String, Int> = HashMap()

             /**
              * Replaces the extra view resources with the given key-to-resource map.
              *
              * @return The Builder instance.
              */
             fun addExtras(resourceIds: Map<String, Int>): Builder {
                 // This replaces any extras added earlier with a fresh copy, so later addExtra
                 // calls do not touch the caller's map.
                 extras = HashMap(resourceIds)
                 return this
             }

             /**
              * Binds an additional view resource with the provided key.
              *
              * @return The Builder instance.
              */
             fun addExtra(key: String, resourceId: Int): Builder {
                 extras[key] = resourceId
                 return this
             }

             /**
              * Builds the ViewBinder instance.
              */
             fun build(): ViewBinder {
                 return ViewBinder(this)
             }
         }

         var layoutId: Int = builder.layoutId
         // This shares the builder's mutable map rather than copying it, so addExtra on the same
         // builder after build() also changes this binder's extras.
         var extras: Map<String, Int> = builder.extras
     }

     class MoPubViewHolder {
         var mainView: View? = null

         /**
          * The receiver is never read and a new holder is always returned; mainView stays null
          * unless both view and binder are non-null.
          */
         fun fromViewBinder(view: View?, viewBinder: ViewBinder?): MoPubViewHolder {
             var nativeMoPubViewHolder = MoPubViewHolder()

             LogUtil.debug("adfurikun", "MoPubViewHolder.fromViewBinder() status=> view:{" + (view != null) + "} binder:{" + (viewBinder != null) + '}')
             if (view != null && viewBinder != null) {
                 try {
                     LogUtil.debug_e("adfurikun", "MoPubViewHolder init ")

                     nativeMoPubViewHolder.mainView = view
                 } catch (exception: ClassCastException) {
                     LogUtil.debug_e("adfurikun", "Could not cast from id in ViewBinder to expected View type",exception)
                     nativeMoPubViewHolder = MoPubViewHolder()
                 }

             }
             return nativeMoPubViewHolder
         }
    }

     override fun createAdView(context: Context, parent: ViewGroup?): View {
         val inflater = LayoutInflater.from(context)
         // parent only supplies layout params here; with attachToRoot false, the caller adds the
         // view itself.
         return inflater.inflate(viewBinder.layoutId, parent, false)
     }

     override fun renderAdView(view: View, ad: AdfurikunMoPubNativeAd.MoPubNative) {
         LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender renderAdView")

         var holder =  viewHolders?.get(view)

         // A holder is built on the first render of a view; later renders of the same view take
         // the cached one.
         if (viewHolders == null || holder == null) {
             try{
                 holder = MoPubViewHolder().fromViewBinder(view, viewBinder)
                 viewHolders?.put(view, holder)
             } catch (exception: Exception) {
                 LogUtil.debug_e("adfurikun", "AdfurikunMoPubNativeRender renderAdView error",exception)
                 exception.printStackTrace()
                 MoPubViewHolder()
             }
         }

         // If building the holder threw, holder is still null, so the view is left unchanged and
         // only extras are bound.
         if (holder != null) {
             updateViews(holder, ad)
             setViewVisibility(holder, View.VISIBLE)
         }

         // This runs whether or not a holder exists, matching each extras key in the binder to the
         // ad's value for that key.
         NativeRendererHelper.updateExtras(view, viewBinder.extras, ad.extras)
     }


     override fun supports(nativeAd: BaseNativeAd): Boolean {
         return nativeAd is AdfurikunMoPubNativeAd.MoPubNative
     }

     /**
      * Clearing then adding makes the inflated root a container that holds only this ad's native
      * view, so mainView must be a ViewGroup.
      */
     private fun updateViews(holder: MoPubViewHolder?, ad : AdfurikunMoPubNativeAd.MoPubNative) {
         LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender updateViews")
         if (holder != null) {
             LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender updateViews video type:" + ad.isVideo())
             (holder.mainView as ViewGroup).removeAllViews()
             (holder.mainView as ViewGroup).addView(ad.getNativeView())
         } else {
             LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender updateViews failed")
         }
     }

     private fun setViewVisibility(holder: MoPubViewHolder, visibility: Int) {
         if (holder.mainView != null) {
             holder.mainView?.visibility = visibility
         }
     }
 }
