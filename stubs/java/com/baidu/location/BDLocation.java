/*
 * Stand-in for the Baidu location SDK's fix (not the SDK): a device service that can't be had here.
 * Only what the code calls.
 */
package com.baidu.location;

public class BDLocation {
}
