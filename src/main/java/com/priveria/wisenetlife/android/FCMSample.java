/*
 * Declares an empty class with no fields or methods.
 */
package com.priveria.wisenetlife.android;

public class FCMSample {
}
