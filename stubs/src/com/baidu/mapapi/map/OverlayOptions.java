// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map): the base of the options
// of things added to the stand-in map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
