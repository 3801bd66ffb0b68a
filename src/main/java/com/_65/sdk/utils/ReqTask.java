/*
 * One-shot AsyncTask that posts a form to a URL on a worker thread and hands the reply to a
 * delegate on the main thread. AsyncTask allows each instance to run only once, so every request
 * needs a new ReqTask.
 */
package com._65.sdk.utils;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Posts a form off the main thread and hands the reply (or null) to the delegate on the main thread.
 */
public class ReqTask extends AsyncTask<Void, Void, String> {

    private final AsynTaskDelegateBase delegate;
    private final Map<String, String> params;
    private final String url;

    public ReqTask(AsynTaskDelegateBase delegate, Map<String, String> params, String url) {
        this.delegate = delegate;
        this.params = params;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Runs on the worker thread; null here means the request failed.
        return _65HttpUtils.httpPost(url, params);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the delegate must accept a null result.
        delegate.execute(result);
    }
}
