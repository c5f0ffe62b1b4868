/*
 * Keeps the controller and, when run, calls pause on its movie; the movie is read at run time, not
 * at construction.
 */
package com.elvovia.ad.internal.view;

// Pauses the controller's movie; posted to the main thread by AdLayoutController.
public class PausePlaybackTask implements Runnable {

    private final AdLayoutController controller;

    public PausePlaybackTask(AdLayoutController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.movie.pause();
    }
}
