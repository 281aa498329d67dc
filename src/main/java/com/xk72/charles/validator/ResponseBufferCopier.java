/*
 * Copies each received response out of the event's receiving buffer into a new array stored under
 * RESPONSE_BODY_KEY.
 */
package com.xk72.charles.validator;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class ResponseBufferCopier extends ProxyAdapter {
    private RepeatAndValidateTask task;

    ResponseBufferCopier(RepeatAndValidateTask task) {
    }

    public final void receivedResponse(ProxyEvent event) {
        byte[] buffer = event.getReceivingBuffer();
        int len = event.getReceivingBufferLength();
        // The array is sized to len, so only the valid bytes are kept.
        byte[] responseBody = new byte[len];
        System.arraycopy(buffer, 0, responseBody, 0, len);
        event.setAttribute(RepeatAndValidateTask.RESPONSE_BODY_KEY, responseBody);
    }
}
