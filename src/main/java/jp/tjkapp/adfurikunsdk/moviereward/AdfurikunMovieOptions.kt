/*
 * Process-wide values with no persistence; each new process starts from 0 and false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** Options the app sets for every network: the user's age (0: unknown) and GDPR consent. */
object AdfurikunMovieOptions {
    @JvmStatic
    var commonUserAge: Int = 0

    @JvmStatic
    var hasUserConsent: Boolean = false
}
