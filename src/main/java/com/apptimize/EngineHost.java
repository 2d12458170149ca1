package com.apptimize;

import android.content.Context;

import java.util.List;

/**
 * Provides the engine's persistence and runs node updates on the main thread.
 */
public class EngineHost implements ComponentProvider {
    private final Persistence persistence;

    public EngineHost(Context context) {
        persistence = new Persistence(StorageLocator.getFile(context));
    }

    @Override
    public Persistence getPersistence() {
        return persistence;
    }

    public void submitNodes(List<Node> nodes) {
        for (Node node : nodes) {
            // Each node is posted on its own, so the updates run one per message, in list order,
            // on the handler's thread.
            StartHost.handler.post(new NodeRunnable(this, node));
        }
    }
}
