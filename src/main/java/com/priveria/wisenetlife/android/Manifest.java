/*
 * Holds the app's C2D_MESSAGE permission name as a string constant that code can refer to.
 */
package com.priveria.wisenetlife.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.priveria.wisenetlife.android.permission.C2D_MESSAGE";
    }
}
