// Stand-in for the Facebook SDK 3.x Request (3.x only): a Graph API call; with no open session (sign-in is not available) it answers with an error.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

/**
 * One Graph API call made for a session. The Graph API needs the token of an open session;
 * Session never opens in this build, so each call is answered by an error Response through its
 * callback, as the SDK does for a request without a valid token.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphUser user = response.getGraphObject() instanceof GraphUser
                            ? (GraphUser) response.getGraphObject() : null;
                    callback.onCompleted(user, response);
                }
            }
        });
    }

    public Session getSession() {
        return session;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Runs the call on this thread and returns its answer (the callback is not called). */
    public Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return new Response(this, null, "An active access token must be used to query " + graphPath + ".");
        }
        return new Response(this, null, Session.UNAVAILABLE);
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }
}
