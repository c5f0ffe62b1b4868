/* Stand-in for the Five ad SDK's FiveAdInterface (stubs/, see README). */
package com.elvovia.ad;

public interface FiveAdInterface {
    String getSlotId();

    CreativeType getCreativeType();
}
