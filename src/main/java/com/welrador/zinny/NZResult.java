/*
 * Immutable outcome passed between the server layer, the idp handlers and the engine bridge: a
 * numeric code, a message and an optional typed content. Factories either take an explicit message
 * or derive one from the code through getMessage. isSuccess compares the code with 200 only, so
 * every other code counts as failure, including one that carries content.
 */
package com.welrador.zinny;

/**
 * 처리 결과. 코드, 메시지와 내용을 가진다. 200이면 성공이다.
 *
 * @param <T> 내용의 형.
 */
public class NZResult<T> {
    private static final int SUCCESS = 200;

    private final int code;
    private final String message;
    private final T content;

    private NZResult(int code, String message, T content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    public static <T> NZResult<T> getResult(int code) {
        // The message comes from the table below, e.g. getResult(9001) gives "user canceled",
        // while a code not in the table, such as 461, gives "error 461".
        return new NZResult<T>(code, getMessage(code), null);
    }

    public static <T> NZResult<T> getResult(int code, String message) {
        return new NZResult<T>(code, message, null);
    }

    /**
     * A failed result may still carry content, such as the LoginData of a restricted login.
     */
    public static <T> NZResult<T> getResult(int code, String message, T content) {
        return new NZResult<T>(code, message, content);
    }

    /**
     * Copies the code and message of another result; its content is not carried over.
     */
    public static <T> NZResult<T> getResult(NZResult<?> result) {
        return new NZResult<T>(result.getCode(), result.getMessage(), null);
    }

    public static <T> NZResult<T> getSuccessResult() {
        return new NZResult<T>(SUCCESS, getMessage(SUCCESS), null);
    }

    public static <T> NZResult<T> getSuccessResult(T content) {
        return new NZResult<T>(SUCCESS, getMessage(SUCCESS), content);
    }

    /**
     * Only the listed codes have fixed text; any other code falls through to the default, so a
     * message derived here is never null.
     */
    private static String getMessage(int code) {
        switch (code) {
            case SUCCESS: return "success";
            case 1001: return "network is not connected";
            case 3001: return "unknown request";
            case 3002: return "not authorized";
            case 4000: return "invalid parameter";
            case 4001: return "exception";
            case 4010: return "idp authentication failed";
            case 9001: return "user canceled";
            case 9900: return "restricted user";
            default: return "error " + code;
        }
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "NZResult{code=" + code + ", message=" + message + ", content=" + content + "}";
    }
}
