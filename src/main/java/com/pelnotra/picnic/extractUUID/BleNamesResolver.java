package com.pelnotra.picnic.extractUUID;

/**
 * The library's name for com.ixrivik.extractUUID.BleNamesResolver.
 */
public class BleNamesResolver extends com.ixrivik.extractUUID.BleNamesResolver {
}
