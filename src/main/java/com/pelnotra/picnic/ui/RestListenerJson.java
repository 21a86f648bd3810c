/*
 * Callback that RestClient.onResultJson calls when a JSON listener is set.
 */
package com.pelnotra.picnic.ui;

import org.json.JSONObject;

/**
 * Hears the answer of a BaseScreen REST call, parsed as JSON.
 */
public interface RestListenerJson {
	void onResult(JSONObject result);
}
