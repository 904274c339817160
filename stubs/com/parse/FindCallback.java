/*
 * Stand-in for the Parse Android SDK's FindCallback: called on the main thread when the call ends.
 */
package com.parse;

import java.util.List;

public interface FindCallback<T> {
	public void done(List<T> objects, ParseException e);
}
