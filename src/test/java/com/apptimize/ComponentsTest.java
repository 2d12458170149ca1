/*
 * Checks how component batches reach views, and the small containers around components: the keyed
 * store, the tree walk and the service accessor. Views log their name whenever setVisibility runs
 * on them, so the tests can see which nodes were applied and in what order.
 */
package com.apptimize;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> updated = new ArrayList<>();

    /**
     * Each Node wraps a View that logs its name on every setVisibility call, and the node carries
     * View.GONE.
     */
    private Node node(final String name) {
        return new Node(new View(context) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                updated.add(name);
            }
        }, View.GONE);
    }

    @Test
    public void sentBatchUpdatesEveryNodeOnTheMainThread() {
        Element child = new Element(Collections.<Group>emptyList(), node("child"));
        Element parent = new Element(Collections.singletonList(new Group(Collections.singletonList(child))), node("parent"));
        Element sibling = new Element(Collections.<Group>emptyList(), node("sibling"));
        BatchEnvelope batch = new BatchEnvelope(Arrays.asList(
                new Group(Collections.singletonList(parent)), new Group(Collections.singletonList(sibling))));
        final AtomicInteger callbacks = new AtomicInteger();
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                callbacks.incrementAndGet();
            }
        };
        ComponentEventHandler handler = new ComponentEventHandler(new EngineHost(context));

        // send runs the callback at once but leaves the view changes to the main looper; idling it
        // applies them child first, then parent, then sibling.
        handler.send(batch, callback);
        assertEquals(1, callbacks.get());
        assertTrue(updated.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("child", "parent", "sibling"), updated);

        updated.clear();
        // Neither a direct send of the same batch nor a plain Envelope changes any view, though
        // both still call back, taking the count to 3.
        handler.sendDirect(batch, callback);
        handler.send(new Envelope(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, callbacks.get());
        assertTrue(updated.isEmpty());

        // Core's own send applies the batch through the main looper as well, touching all three
        // nodes.
        new Core(context).send(batch);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, updated.size());
    }

    @Test
    public void keyedStoreTreeAndServiceAccessor() {
        // The flag picks the map: true gives a WeakHashMap of entries, as the last check shows.
        KeyedStore<String> store = new KeyedStore<>(false);
        ComponentFunction function = new ComponentFunction() {
        };
        List<Component> components = Collections.singletonList(new Component());
        store.putFunction("function", function);
        store.putComponents("components", components);
        assertSame(function, store.getFunction("function"));
        // Asking for components under a key that holds a function gives null, since each entry
        // holds one kind.
        assertNull(store.getComponents("function"));
        assertSame(components, store.getComponents("components"));
        assertEquals(Collections.singletonList(function), new ArrayList<>(store.collectFunctions()));
        store.remove("function");
        assertEquals(Collections.singleton("components"), store.keys());
        assertTrue(new KeyedStore<String>(true).entries instanceof WeakHashMap);

        Component root = new Component();
        // A tree with only a root lists just that root.
        assertEquals(Collections.singletonList(root), new ComponentTree(root).toList());
        EngineHost host = new EngineHost(context);
        // The accessor hands back the very persistence its host owns.
        assertSame(host.getPersistence(), new ServiceAccessor(host).getService());
    }
}
