// Stand-in for the Facebook SDK 3.x Session (3.x only): sign-in is not available here, so opening always ends in CLOSED_LOGIN_FAILED.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Facebook session that can be created, asked to open and closed. No sign-in service is
 * reachable from this build, so every open request reports CLOSED_LOGIN_FAILED to its callback
 * with a FacebookException, and the session never holds a token or permissions.
 */
public class Session {

    public static final String UNAVAILABLE = "Facebook sign-in is not available in this build";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private String accessToken = "";
    private List<String> permissions = Collections.emptyList();

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    private void open(AuthorizationRequest request) {
        if (request != null) {
            addCallback(request.callback);
        }
        changeState(SessionState.OPENING, null);
        changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(UNAVAILABLE));
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
    }

    /** No sign-in activity was started by this session, so no result belongs to it. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void close() {
        if (!state.isClosed()) {
            changeState(SessionState.CLOSED, null);
        }
    }

    public void closeAndClearTokenInformation() {
        accessToken = "";
        permissions = Collections.emptyList();
        close();
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    /** What an open or re-authorisation asks for. */
    public static class AuthorizationRequest<T extends AuthorizationRequest<T>> {
        StatusCallback callback;
        List<String> permissions = Collections.emptyList();

        @SuppressWarnings("unchecked")
        public T setCallback(StatusCallback callback) {
            this.callback = callback;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setPermissions(List<String> permissions) {
            this.permissions = permissions == null ? Collections.<String>emptyList() : new ArrayList<>(permissions);
            return (T) this;
        }

        public List<String> getPermissions() {
            return permissions;
        }
    }

    public static final class OpenRequest extends AuthorizationRequest<OpenRequest> {
        public OpenRequest(Activity activity) {
        }
    }

    public static final class NewPermissionsRequest extends AuthorizationRequest<NewPermissionsRequest> {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            setPermissions(permissions);
        }
    }
}
