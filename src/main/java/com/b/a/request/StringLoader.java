/*
 * Builds on ResponseLoader to turn a request's whole response into a String. It decodes with the
 * charset field if that is set, and otherwise with the charset the request names.
 */
package com.b.a.request;

import com.net.async.Request;
import com.net.async.Response;
import com.net.async.task.MappingTask;
import com.net.async.task.Task;

import java.nio.charset.Charset;

public class StringLoader {

    Charset charset;

    public Task<String> loadString(final Request request) {
        // The name is read once, when loadString is called, so later changes to the request's
        // charset do not affect this load.
        final String charsetName = request.getCharsetName();
        return new ResponseLoader().load(request).then(new MappingTask<Response, String>() {
            @Override
            protected void transform(Response response) throws Exception {
                read(response);
            }

            protected void read(Response response) throws Exception {
                // an explicitly set charset wins over the one named by the request
                Charset cs = charset;
                if (cs == null && charsetName != null) {
                    // An unknown or illegal name makes Charset.forName throw, which ends read with
                    // that exception.
                    cs = Charset.forName(charsetName);
                }
                setResult(response.readString(cs));
            }
        });
    }
}
