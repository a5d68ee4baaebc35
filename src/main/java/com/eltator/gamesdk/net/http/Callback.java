package com.eltator.gamesdk.net.http;

/** Receives a request's answer on the main thread: onNext with the parsed body, or onError. */
public abstract class Callback<T> {
    /**
     * Type erasure hides T at run time, so Gson gets the class from here.
     */
    final Class<T> mClass;

    public Callback(Class<T> clazz) {
        mClass = clazz;
    }

    protected abstract void onError(int code, String message);

    protected abstract void onNext(T data);
}
