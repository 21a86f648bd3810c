package com.pelnotra.picnic.extractUUID;

/**
 * The library's name for com.ixrivik.extractUUID.ConnectionCallbacks.
 */
public interface ConnectionCallbacks extends com.ixrivik.extractUUID.ConnectionCallbacks {
}
