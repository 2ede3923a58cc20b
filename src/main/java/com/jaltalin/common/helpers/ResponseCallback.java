/*
 * Running it as a Runnable calls onResponse with a null response.
 */
package com.jaltalin.common.helpers;

public abstract class ResponseCallback <T> implements Runnable  {

    @Override
    public void run() {
        onResponse(null);
    }

    public abstract void onResponse(T response);

}
