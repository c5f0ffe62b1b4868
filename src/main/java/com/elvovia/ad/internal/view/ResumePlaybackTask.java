/*
 * Keeps the controller and, when run, calls resume on its movie; the movie is read at run time,
 * not at construction.
 */
package com.elvovia.ad.internal.view;

// Resumes the controller's movie; posted to the main thread by AdLayoutController.
public class ResumePlaybackTask implements Runnable {

    private final AdLayoutController controller;

    public ResumePlaybackTask(AdLayoutController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.movie.resume();
    }
}
