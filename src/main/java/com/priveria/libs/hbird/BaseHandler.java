/*
 * Handler subclass whose overrides all defer to Handler. Its only addition is sendMessage(int),
 * which wraps a what code in a new Message and queues it for immediate delivery.
 */
package com.priveria.libs.hbird;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BaseHandler extends Handler{

    /**
     * The constructors without a Looper bind to the calling thread's Looper and throw if that
     * thread has none.
     */
    public BaseHandler() {
        super();
    }

    public BaseHandler(Callback callback) {
        super(callback);
    }

    public BaseHandler(Looper looper) {
        super(looper);
    }

    public BaseHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

    @Override
    public String getMessageName(Message message) {
        return super.getMessageName(message);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * For example, sendMessage(BaseHandlerWhat.LOGOUT_FORCE) queues a Message with what set to 100
     * and no arg or obj. A fresh Message is created instead of using Message.obtain, so no pooled
     * instance is reused.
     */
    public void sendMessage(int what)
    {
        Message message = new Message();
        message.what = what;
        sendMessage(message);
    }
}
