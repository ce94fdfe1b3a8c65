/*
 * Single-method callback that hands a yes-or-no result back, as NetworkChecker does.
 */
package com.dallavel.Pregnancy.app;

public interface BooleanCallback {
    void onResult(boolean result);
}
