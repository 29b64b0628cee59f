/*
 * Loads a request's body as text through StringLoader and maps it to a JSONObject. Text that is
 * not a valid JSON object makes the JSONObject constructor throw JSONException inside transform.
 */
package com.b.a.request;

import com.net.async.Request;
import com.net.async.task.MappingTask;
import com.net.async.task.Task;

import org.json.JSONObject;

public class JsonLoader {
    public Task<JSONObject> loadJson(final Request request) {
        return new StringLoader().loadString(request).then(new MappingTask<String, JSONObject>() {
            @Override
            protected void transform(String s) throws Exception {
                parse(s);
            }

            protected void parse(String s) throws Exception {
                setResult(new JSONObject(s));
            }
        });
    }
}
