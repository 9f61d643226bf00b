// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here:
// only the members the app calls. It serves no ad: the AdView is a plain grey banner-sized
// placeholder (its adSize, as the real one measures without an ad; SMART_BANNER is full width,
// 50 dp) and every loadAd reports a failure to load through its AdListener.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.View
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
            listener.onInitializationComplete(object : InitializationStatus {})

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {}
}

class RequestConfiguration private constructor() {
    class Builder {
        fun build() = RequestConfiguration()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val SMART_BANNER = AdSize(-1, -2)

        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

open class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError?) {}
}

class LoadAdError(val code: Int, val message: String)

class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var adSize: AdSize? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val size = adSize ?: return setMeasuredDimension(0, 0)
        setMeasuredDimension(if (size.width < 0) MeasureSpec.getSize(widthMeasureSpec) else (size.width * density).toInt(),
                ((if (size.height < 0) 50 else size.height) * density).toInt())
    }

    fun loadAd(adRequest: AdRequest) {
        adListener?.onAdFailedToLoad(LoadAdError(3, "No ad: this build has no ad service"))
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}
