/* Stand-in for the Vungle SDK's AdConfig (stubs/, see README). */
package com.vungle.warren;

public class AdConfig {
    /**
     * Only BANNER; the Vungle SDK has more sizes.
     */
    public enum AdSize {
        BANNER(50);

        final int heightDp;

        AdSize(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private boolean backButtonImmediatelyEnabled;
    private boolean immersiveMode;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }

    public void setImmersiveMode(boolean enabled) {
        immersiveMode = enabled;
    }
}
