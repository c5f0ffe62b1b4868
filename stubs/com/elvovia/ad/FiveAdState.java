/* Stand-in for the Five ad SDK's FiveAdState (stubs/, see README). */
package com.elvovia.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR
}
