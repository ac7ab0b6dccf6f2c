/*
 * A single no-argument callback, so implementers learn that the step ended but receive no result
 * through it.
 */
package cn.com.dallanor.api;

/**
 * Told when a sign-in step has finished and its result is stored.
 */
public interface AuthListener {
    void onComplete();
}
