/*
 * Stand-in for the Facebook SDK's error type, which can't be had here: the stand-in login never fails.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
