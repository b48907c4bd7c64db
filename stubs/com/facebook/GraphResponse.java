// Stand-in for the Facebook SDK's Graph response (not served here): carries the error of a failed request.
package com.facebook;

public final class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
