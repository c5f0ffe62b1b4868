/* Stand-in for the nend SDK's NendAdVideo; only its presence is checked (BannerWorker_6009.isEnable) (stubs/, see README). */
package net.nend.android;

public class NendAdVideo {
    private NendAdVideo() {
    }
}
