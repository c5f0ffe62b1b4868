/* Stand-in for the nend SDK's NendAdInformationListener (stubs/, see README). */
package net.nend.android;

public interface NendAdInformationListener {
    void onReceiveAd(NendAdView adView);

    void onFailedToReceiveAd(NendAdView adView);

    void onClick(NendAdView adView);

    void onDismissScreen(NendAdView adView);

    void onInformationButtonClick(NendAdView adView);
}
