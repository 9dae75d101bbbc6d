// Stand-in for the Facebook SDK 3.x RequestAsyncTask (3.x only): runs Requests off the main thread and hands each answer to its callback.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
    private final List<Request> requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = new ArrayList<>(Arrays.asList(requests));
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<>();
        for (Request request : requests) {
            responses.add(request.executeAndWait());
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < responses.size(); i++) {
            Request.Callback callback = requests.get(i).getCallback();
            if (callback != null) {
                callback.onCompleted(responses.get(i));
            }
        }
    }
}
