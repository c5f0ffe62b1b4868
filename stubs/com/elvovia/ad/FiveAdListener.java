/* Stand-in for the Five ad SDK's FiveAdListener (stubs/, see README). */
package com.elvovia.ad;

public interface FiveAdListener {

    enum ErrorCode {
        /**
         * BAD_SLOT_ID, code 1, is the only error defined here; the Five SDK's ErrorCode has many
         * more values.
         */
        BAD_SLOT_ID(1);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int toInt() {
            return code;
        }
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdImpressionImage(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);
}
