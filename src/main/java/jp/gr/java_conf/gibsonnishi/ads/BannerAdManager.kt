/*
 * Wraps one banner AdView and receives its load callbacks itself. Call updateAdSize before loadAd
 * to get an anchored adaptive size: updateAdSize does nothing once a size exists, and loadAd sets
 * a smart banner only when no size was chosen. pauseAd, resumeAd and destroyAd forward to the
 * view, and initialize starts the SDK with a listener that ignores the result.
 */
package jp.gr.java_conf.gibsonnishi.ads

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import jp.gr.java_conf.gibsonnishi.log.Logger

class BannerAdManager(context: Context, unitId: String) : AdListener() {

    private val appContext: Context = context
    /**
     * The view is created on the application context, and setting adListener to this manager
     * routes load failures to onAdFailedToLoad below.
     */
    val adView: AdView = AdView(appContext.applicationContext).apply {
        adUnitId = unitId
        adListener = this@BannerAdManager
    }
    private var adRequest: AdRequest

    /**
     * A default request configuration is applied globally through MobileAds, then one AdRequest is
     * built and reused by every loadAd call.
     */
    init {
        val requestConfiguration = RequestConfiguration.Builder().build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        adRequest = AdRequest.Builder().build()
    }

    fun destroyAd() = adView.destroy()

    fun loadAd() {
        if (adView.adSize == null) {
            adView.adSize = AdSize.SMART_BANNER
        }
        adView.loadAd(adRequest)
    }

    fun pauseAd() = adView.pause()

    fun resumeAd() = adView.resume()

    fun updateAdSize(windowManager: WindowManager, width: Float) {
        // An existing size is left unchanged, whether it came from an earlier call or from
        // loadAd's smart-banner fallback.
        if (adView.adSize != null) {
            // 各サイズが決まっているものを使う場合
            return
        }

        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        // A width of 0 means the full display width; the pixels are then converted to dp, so 1080
        // px at density 2.75 gives 392 dp.
        var adWidthPixels = width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()

        adView.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, adWidth)
    }

    override fun onAdFailedToLoad(error: LoadAdError?) {
        super.onAdFailedToLoad(error)
        Logger.verbose("adError:${error?.message}")
    }

    companion object {
        private object NoOpInitListener : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus) {}
        }

        fun initialize(context: Context) {
            MobileAds.initialize(context, NoOpInitListener)
        }
    }
}
