/*
 * Records each requested URI and answers every getDrawable call with the same 1x1 ALPHA_8
 * placeholder drawable, built from the outer Core's resources. getUris returns a copy of the
 * recorded list and clearUris empties it. Both share the instance lock with getDrawable. The two
 * unsupported methods always throw UnsupportedOperationException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class ResourceDrawableProvider implements ResourceProvider {
    final Core outer;
    private List<URI> uris;
    private Bitmap placeholderBitmap;
    private BitmapDrawable placeholderDrawable;

    private ResourceDrawableProvider(Core outer) {
        this.outer = outer;
        uris = new ArrayList<URI>();
        placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // getResources reads outer, so outer must already be assigned when this line runs.
        placeholderDrawable = new BitmapDrawable(getResources(), placeholderBitmap);
    }

    public synchronized void clearUris() {
        uris.clear();
    }

    public synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }

    public void unsupportedSet(Drawable value) {
        throw new UnsupportedOperationException();
    }

    public URI unsupportedGet(Drawable d) {
        throw new UnsupportedOperationException();
    }

    public synchronized Drawable getDrawable(URI uri) {
        uris.add(uri);
        return placeholderDrawable;
    }

    public Resources getResources() {
        return outer.getResources();
    }

    ResourceDrawableProvider(Core outer, AccessMarker marker) {
        this(outer);
    }
}
