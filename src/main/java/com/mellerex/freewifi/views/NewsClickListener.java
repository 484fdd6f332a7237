/*
 * Empty interface that declares no methods.
 */
package com.mellerex.freewifi.views;

public interface NewsClickListener {
}
