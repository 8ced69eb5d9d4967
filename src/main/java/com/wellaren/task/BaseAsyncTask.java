/*
 * Wraps a private AsyncTask so that subclasses override only the hooks they need and can read a
 * status field. Each execute() builds a fresh inner task, so one instance may be executed again.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background load: execute() runs onPreExecute() on the main thread, loadInBackground() off it,
 * then onLoaded(result) on the main thread, or onCancelled() when cancelled. Tasks run one at a
 * time, in the order they were started.
 */
public abstract class BaseAsyncTask
{
    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    /**
     * It turns FINISHED only after onLoaded or onCancelled has returned, so it still reads RUNNING
     * inside those hooks.
     */
    public volatile Status status = Status.PENDING;

    protected void onPreExecute()
    {
    }

    protected abstract Object loadInBackground();

    protected void onLoaded(Object result)
    {
    }

    protected void onCancelled()
    {
    }

    public final void execute(Void... params)
    {
        status = Status.RUNNING;
        // AsyncTask.execute runs on the shared serial executor, which gives the one-at-a-time
        // order.
        new Task().execute(params);
    }

    private final class Task extends AsyncTask<Void, Void, Object>
    {
        @Override
        protected void onPreExecute()
        {
            BaseAsyncTask.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params)
        {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onLoaded(result);
            status = BaseAsyncTask.Status.FINISHED;
        }

        @Override
        protected void onCancelled()
        {
            BaseAsyncTask.this.onCancelled();
            status = BaseAsyncTask.Status.FINISHED;
        }
    }
}
