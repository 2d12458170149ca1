package com.apptimize;

import android.view.View;

/**
 * A change to one view: its update, run on the main thread, gives the view its visibility.
 */
public class Node {
    private final View view;
    private final int visibility;

    public Node(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    /**
     * Call on the main thread; views may only change there.
     */
    public void update() {
        view.setVisibility(visibility);
    }
}
