// Stand-in for Google Play services (com.google.android.gms:play-services-tasks): a task that is already complete.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        if (exception != null) {
            // Other exceptions come wrapped in IllegalStateException here, where the real task
            // throws RuntimeExecutionException.
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
