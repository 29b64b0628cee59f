/*
 * Wraps a Task in an AsyncTask. The task's run executes on a background thread. On the main
 * thread, the onStart hook fires before the work; afterwards the onResult hook fires and the task
 * is released. Subclasses override the two empty hooks.
 */
package com.melsavio.filepreview.pdfcore;

import android.os.AsyncTask;

public class BackgroundTask<Params, Result>
{
    private final Task<Params, Result> task;

    private final AsyncTask<Params, Void, Result> asyncTask;

    public BackgroundTask(final Task<Params, Result> task)
    {
        if (task == null)
        {
            throw new IllegalArgumentException();
        }
        this.task = task;
        asyncTask = new AsyncTask<Params, Void, Result>()
        {
            @Override
            protected Result doInBackground(Params... params)
            {
                return task.run(params);
            }

            @Override
            protected void onPreExecute()
            {
                onStart();
            }

            @Override
            protected void onPostExecute(Result result)
            {
                onResult(result);
                // Release comes only after onResult, so the result handler can still use anything
                // the task holds.
                task.release();
            }
        };
    }

    public void onStart()
    {
    }

    public void onResult(Result result)
    {
    }

    public void execute(Params... params)
    {
        asyncTask.execute(params);
    }
}
