/*
 * Declares no members of its own, so subclasses implement the library handler's abstract parse and
 * callback methods directly.
 */
package com.selretro.http;

import com.loopj.android.http.BaseJsonHttpResponseHandler;

public abstract class JsonHttpResponseHandler<T> extends
		BaseJsonHttpResponseHandler<T> {
}
