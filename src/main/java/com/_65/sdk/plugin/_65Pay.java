/*
 * Pass-through for payments: it forwards the order and the activity stored by _65SDK.init to the
 * adapter's pay.
 */
package com._65.sdk.plugin;

import com._65.sdk.PayParams;
import com._65.sdk._65SDK;

/**
 * Pay call of the game, handed on to the channel adapter with the activity kept by _65SDK.
 */
public class _65Pay {

    private static _65Pay instance;

    public static _65Pay getInstance() {
        if (instance == null) {
            instance = new _65Pay();
        }
        return instance;
    }

    public void pay(PayParams params) {
        // Throws NullPointerException if _65SDK.init has not run, because the adapter is still
        // null.
        _65SDK.getInstance().getAdapter().pay(_65SDK.getInstance().getContext(), params);
    }
}
