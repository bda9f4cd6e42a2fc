/*
 * Keys and values are each URL-encoded in the given charset and joined with & and =; sorting makes
 * the string independent of map iteration order, which a sign computed over it relies on.
 */
package com.dy.dysdklib.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Encodes request parameters as "k=v&k2=v2" (URL-encoded), the form the request sign is computed over.
 */
public class ParamEncoder {

    public ParamEncoder() {
    }

    public static String encode(Map<String, String> params, String charset, boolean sort) {
        // A null map and an empty map both give an empty string.
        if (params == null) {
            return "";
        }
        List<String> keys = new ArrayList<>(params.keySet());
        if (sort) {
            Collections.sort(keys);
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (String key : keys) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = params.get(key);
                builder.append(URLEncoder.encode(key, charset));
                builder.append('=');
                // A null value is written as an empty one; for example {b:"1 2", a:null} sorted
                // gives a=&b=1+2.
                builder.append(URLEncoder.encode(value == null ? "" : value, charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported charset: " + charset, e);
        }
        return builder.toString();
    }
}
