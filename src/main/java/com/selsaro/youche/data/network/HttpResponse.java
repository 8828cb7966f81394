/*
 * Generic envelope for the form endpoints in Api: status ret, message msg, and the typed payload
 * in content.
 */
package com.selsaro.youche.data.network;

import java.io.Serializable;

public class HttpResponse<T> implements Serializable {
    public int ret;
    public String msg;
    public T content;
}
