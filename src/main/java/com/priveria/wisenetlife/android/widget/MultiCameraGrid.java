/*
 * Declares a class with no fields or methods.
 */
package com.priveria.wisenetlife.android.widget;

public class MultiCameraGrid {
}
