package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Base of the banner networks' workers (AdColony, Vungle, nend, MoPub): NativeAdWorkers whose view
 * is the network's banner view.
 */
public abstract class BannerWorker extends NativeAdWorker {
}
