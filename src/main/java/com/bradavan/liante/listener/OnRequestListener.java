package com.bradavan.liante.listener;

/**
 * Result of a cloud request: a reply, an error message with its code, or an exception.
 */
public interface OnRequestListener<T, E> {

    void successful(T t);

    void failure(String errorMsg, int errorCode);

    /**
     * Request also uses this for replies with no errcode, not only for transport errors.
     */
    void exception(E e);
}
