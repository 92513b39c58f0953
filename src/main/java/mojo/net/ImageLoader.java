/*
 * Loads sprites by URL and caches them, reporting each outcome to listeners with event 2 for
 * success and 1 for failure. load answers from the cache at once, reads URLs without a ':' through
 * AppContext.loadImage, and otherwise starts a GET NetTask with itself as listener, whose onLoaded
 * decodes the body and fills the cache.
 */
package mojo.net;

import mojo.AppContext;
import mojo.Sprite;
import mojo.codec.ObjectHashMap;

public final class ImageLoader extends TaskListener {
    public static ImageLoader instance;

    /**
     * Keyed by URL string; entries are added only on a successful decode or local load and are
     * never removed here.
     */
    private ObjectHashMap images = new ObjectHashMap();

    @Override
    public final void onFailed(NetTask task) {
        dispatch(1, task.getRequest().url);
    }

    public final Sprite getImage(String url) {
        return (Sprite) images.get(url);
    }

    @Override
    public final void onLoaded(NetTask task) {
        String url = task.getRequest().url;
        byte[] data = task.getResponse().body;
        int event;
        // A null body and a body that AppContext.decodeImage cannot turn into a sprite both report
        // event 1.
        if (data != null) {
            Sprite image = AppContext.decodeImage(data, data.length);
            if (image != null) {
                images.put(url, image);
                event = 2;
            } else {
                event = 1;
            }
        } else {
            event = 1;
        }
        dispatch(event, url);
    }

    public final void load(String url) {
        if (images.get(url) != null) {
            dispatch(2, url);
            return;
        }
        // URLs with a scheme are fetched over the network, others are loaded locally
        if (url.indexOf(":") != -1) {
            NetTask task = AppContext.createNetTask(HttpRequest.newGetRequest(url, null, 0), new HttpResponse());
            task.addListener(this);
            task.start();
            return;
        }
        Sprite image = AppContext.loadImage(url);
        if (image != null) {
            images.put(url, image);
            dispatch(2, url);
            return;
        }
        dispatch(1, url);
    }

    @Override
    public void citrus() {
    }

}
