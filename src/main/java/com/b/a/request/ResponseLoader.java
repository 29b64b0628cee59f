/*
 * Turns a Request's callbacks into a Task that completes with one Response. Each success callback
 * moves its data into one shared Response. The completion callback then finishes the task, with
 * the error if one is given and otherwise with the accumulated response.
 */
package com.b.a.request;

import com.net.async.Request;
import com.net.async.Response;
import com.net.async.callback.FailureCallback;
import com.net.async.callback.SuccessCallback;
import com.net.async.task.ResultTask;
import com.net.async.task.Task;

public class ResponseLoader {
    public Task<Response> load(final Request request) {
        // collects every received chunk until the request ends
        final Response response = new Response();

        final ResultTask<Response> resultTask = new ResultTask<Response>() {
            @Override
            protected void cleanup() {
                // The task's cleanup closes the request, so the request's lifetime follows the
                // task.
                request.close();
            }
        };
        request.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Request r, Response res) {
                res.transferTo(response);
            }
        });
        request.setFailureCallback(new FailureCallback() {
            // onCompleted runs at the end of the request, and a null exception is taken as
            // success.
            @Override
            public void onCompleted(Exception e) {
                if (e != null) {
                    resultTask.setFailure(e);
                }
                else {
                    try {
                        // If setResult throws, the task is failed with that exception instead, so
                        // the caller still gets an outcome.
                        resultTask.setResult(response);
                    }
                    catch (Exception exception) {
                        resultTask.setFailure(exception);
                    }
                }
            }
        });

        return resultTask;
    }
}
