package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer, not rebuilt here): what an overlay is built from.
 */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
