/*
 * Receives the password dialog's outcome: true with the typed text, or false with null.
 */
package com.mellerex.freewifi.views;

public interface OnPwdConfirmListener {
    void onConfirm(boolean confirmed, String pwd);
}
