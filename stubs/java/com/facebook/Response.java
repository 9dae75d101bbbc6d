// Stand-in for the Facebook SDK 3.x Response (3.x only): a Graph API answer, or the error that replaced it.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * The answer to one Request: a graph object when the request succeeded, otherwise an error.
 * The error is the served SDK's FacebookRequestError; that class needs an initialised
 * FacebookSdk, and without one getError() returns null while getGraphObject() stays null too.
 */
public class Response {
    private final Request request;
    private final GraphObject graphObject;
    private final String errorMessage;

    Response(Request request, GraphObject graphObject, String errorMessage) {
        this.request = request;
        this.graphObject = graphObject;
        this.errorMessage = errorMessage;
    }

    public Request getRequest() {
        return request;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        if (errorMessage == null) {
            return null;
        }
        try {
            return new FacebookRequestError(-1, "OAuthException", errorMessage);
        } catch (FacebookException sdkNotInitialized) {
            return null;
        }
    }

    /** The failure text, readable even when no FacebookRequestError can be built. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
