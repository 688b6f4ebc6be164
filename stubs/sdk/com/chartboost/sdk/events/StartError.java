// Stand-in for Chartboost: an SDK start error; the stand-in always starts, so none is raised.
package com.chartboost.sdk.events;

public class StartError {

    private final Exception exception;

    public StartError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
