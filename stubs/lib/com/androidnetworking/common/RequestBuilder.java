// Stand-in for Fast Android Networking's request builder interface (com.androidnetworking.common.RequestBuilder).
package com.androidnetworking.common;

import java.util.Map;

public interface RequestBuilder {

    RequestBuilder addHeaders(Map<String, String> headerMap);
}
