/*
 * Stand-in for the vendor SDK class com.taobao.top.android.TopParameters (the Taobao open platform
 * "TOP" Android SDK, which has no public Maven artifact). Written from the app's callers in
 * TopApiClientWrapper: it only collects the API method, the "fields" list and the API parameters
 * for TopAndroidClient.api.
 */
package com.taobao.top.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopParameters {

    private String method;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<String> fields = new ArrayList<String>();

    public TopParameters() {
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /** A null value is ignored: the parameter is not sent. A later value replaces an earlier one. */
    public void addParam(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        params.put(name, value);
    }

    /** Appends field names; they are sent joined by "," as the "fields" parameter. */
    public void addFields(String... names) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (name != null && name.length() > 0) {
                fields.add(name);
            }
        }
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    public List<String> getFields() {
        return Collections.unmodifiableList(fields);
    }
}
