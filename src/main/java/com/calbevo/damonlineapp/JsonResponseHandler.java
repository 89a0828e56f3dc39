/*
 * Turns failures that have only a text body into the JSON failure callback with a null body, so
 * that one callback sees every failure.
 */
package com.calbevo.damonlineapp;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * The screens' handler of a JSON answer. The library tells of a failure without a JSON body (no
 * network, a refused connection, a timeout) in its text form; this hands it on to
 * onFailure(Throwable, JSONObject), with no body, so that every failure reaches the screen.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {

	@Override
	public void onFailure(Throwable e, String content) {
		// The cast picks the JSONObject overload, because a bare null would not tell the compiler
		// which onFailure overload to call.
		onFailure(e, (JSONObject) null);
	}
}
