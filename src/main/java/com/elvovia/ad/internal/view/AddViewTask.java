/*
 * Holds a controller and a view from construction and attaches the view to the controller's
 * containerView only when run, on whichever thread runs it.
 */
package com.elvovia.ad.internal.view;

import android.view.View;
import android.view.ViewGroup;

// Adds one view to the controller's container, filling it; posted to the main thread by AdLayoutController.
public class AddViewTask implements Runnable {

    private final AdLayoutController controller;
    private final View view;

    public AddViewTask(AdLayoutController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void run() {
        // An image that could not be loaded comes as null and is left out.
        if (view != null) {
            // Both sizes are MATCH_PARENT, so the view takes the container's full width and
            // height.
            controller.containerView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
