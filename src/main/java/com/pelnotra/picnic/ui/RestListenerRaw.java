/*
 * Callback that RestClient.onResultRaw calls when a text listener is set.
 */
package com.pelnotra.picnic.ui;

/**
 * Hears the answer of a BaseScreen REST call as the body's text.
 */
public interface RestListenerRaw {
	void onResult(String result);
}
