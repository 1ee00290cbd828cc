/*
 * Stand-in for Google Play services' Task (a push service's asynchronous answer): a task that is
 * already finished, with a result or an exception; listeners are called on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception)
    {
        mResult = result;
        mException = exception;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful()
    {
        return mException == null;
    }

    public Exception getException()
    {
        return mException;
    }

    public TResult getResult()
    {
        if (mException != null)
            throw new IllegalStateException(mException);
        return mResult;
    }
}
