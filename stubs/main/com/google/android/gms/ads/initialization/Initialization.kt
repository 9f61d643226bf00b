// Stand-in for com.google.android.gms.ads.initialization of the Google Mobile Ads SDK, which is
// not rebuilt here: only the types the app uses.
package com.google.android.gms.ads.initialization

/**
 * Lacks the SDK's getAdapterStatusMap.
 */
interface InitializationStatus

interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
