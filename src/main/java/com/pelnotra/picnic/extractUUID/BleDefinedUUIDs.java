package com.pelnotra.picnic.extractUUID;

/**
 * The library's name for com.ixrivik.extractUUID.BleDefinedUUIDs.
 */
public class BleDefinedUUIDs extends com.ixrivik.extractUUID.BleDefinedUUIDs {
}
