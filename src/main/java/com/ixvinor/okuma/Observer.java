/*
 * Callback pair a Subject invokes for updates and error messages.
 */
package com.ixvinor.okuma;

public interface Observer {
    void onError(String message);

    void update();
}
