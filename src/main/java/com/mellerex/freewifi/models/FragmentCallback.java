/*
 * Callback interface with one action, go2OnLine, for fragments to invoke.
 */
package com.mellerex.freewifi.models;

public interface FragmentCallback {

    void go2OnLine();

}
