package com.quarovel.tarutama.util;

/**
 * Marker interface that the app's activities, fragments, dialogs and adapters implement. It holds
 * no values; each class reads its preference keys by name.
 */
public interface Constants {
}
