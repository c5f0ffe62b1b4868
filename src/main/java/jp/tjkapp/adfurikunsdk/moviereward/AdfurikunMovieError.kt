package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunMovieError {
    enum class BannerErrorType {
        NOT_NATIVE_ID,
        SETTING_EMPTY,
        BAD_REQUEST, // invalid parameter error
        ADAPI_ERR, //Advertising API access error
        CONNECT_ERR, // HTTP communication error
        UNKNOWN_ERR, // unknown error
        AD_EMPTY, // Ad image acquisition error
        NOT_FOUND, // Ad DB does not exist
        NO_SUPPORT_API, // Unsupported API
        NO_SUPPORT_TYPE, // Unsupported banner type
        NO_ERROR  // no error
    }

    enum class MovieErrorType {
        NO_AD,            // no ad
        NO_NETWORK,       // can't network connection
        LOADING,          // ad is loading
        INVALID_APP_ID,   // invalid adfurikun appID
        API_REQUEST_FAILURE, // API request failure
        NO_SUPPORT_API_VERSION, // not supported api version
        PLAYER_ITEM_LOAD_FAILURE, // player item load failure
        PLAYER_ITEM_PLAY_FAILURE, // player item play failure
        OTHER_ERROR,                 // other errors
    }


    /**
     * The no-arg constructor leaves this as OTHER_ERROR.
     */
    var errorType = MovieErrorType.OTHER_ERROR
        internal set

    constructor() {}

    constructor(errorType: MovieErrorType) {
        this.errorType = errorType
    }

    /**
     * The code is the enum position: NO_AD is 0, LOADING is 2 and OTHER_ERROR is 8. Reordering or
     * inserting constants changes every later code.
     */
    val errorCode: Int
        get() = errorType.ordinal

    /**
     * Gives a fixed lowercase message for each MovieErrorType.
     */
    fun getErrorMessage(): String {
        return when (errorType) {
            MovieErrorType.NO_AD -> {
                "no ad"
            }
            MovieErrorType.NO_NETWORK -> {
                "no network"
            }
            MovieErrorType.LOADING -> {
                "loading"
            }
            MovieErrorType.INVALID_APP_ID -> {
                "invalid app id"
            }
            MovieErrorType.API_REQUEST_FAILURE -> {
                "api request failure"
            }
            MovieErrorType.NO_SUPPORT_API_VERSION -> {
                "not supported api version"
            }
            MovieErrorType.PLAYER_ITEM_LOAD_FAILURE -> {
                "player item load failure"
            }
            MovieErrorType.PLAYER_ITEM_PLAY_FAILURE -> {
                "player item play failure"
            }
            MovieErrorType.OTHER_ERROR -> {
                "other error"
            }
            else -> {
                "unkonwn error"
            }
        }
    }
}
