/* Stand-in for the Five ad SDK's CreativeType (stubs/, see README). */
package com.elvovia.ad;

public enum CreativeType {
    NOT_LOADED,
    MOVIE,
    IMAGE
}
