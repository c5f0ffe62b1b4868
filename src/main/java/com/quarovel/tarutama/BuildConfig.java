package com.quarovel.tarutama;

public final class BuildConfig {
    /** BuildConfig の宣言用クラスです */

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quarovel.tarutama";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "2020.10.31";
}
