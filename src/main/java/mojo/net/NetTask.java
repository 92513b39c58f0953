/*
 * Pairs a request with the response object to fill and leaves start to subclasses; as an
 * EventSource it delivers events to listeners such as TaskListener, which read both objects back
 * through the getters.
 */
package mojo.net;

import mojo.EventSource;

public abstract class NetTask extends EventSource {
    public int id;

    protected HttpRequest request;
    protected HttpResponse response;

    public NetTask(HttpRequest request, HttpResponse response) {
        this.request = request;
        this.response = response;
    }

    public abstract void start();

    public final HttpRequest getRequest() {
        return request;
    }

    public final HttpResponse getResponse() {
        return response;
    }

    @Override
    public void citrus() {
    }

}
