// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.common.task;

/**
 * Callbacks of an SDK task: onStart first, then onResults and onFinish, or onCancel or onError.
 */
public interface TaskFeedback<T> {

    void onStart();

    void onCancel();

    void onResults(T result);

    void onFinish(T result);

    void onError(Exception e);
}
