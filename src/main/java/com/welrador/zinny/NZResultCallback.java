package com.welrador.zinny;

/**
 * 비동기 처리 결과를 전달받는 콜백.
 */
public interface NZResultCallback<T> {
    /**
     * This receives failures as well as successes, so check isSuccess before reading the content.
     */
    void onResult(NZResult<T> result);
}
