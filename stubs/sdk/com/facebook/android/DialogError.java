/*
 * Stand-in for the Facebook SDK's dialog error type, which can't be had here: the stand-in login shows no dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
