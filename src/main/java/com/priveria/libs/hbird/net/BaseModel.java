/*
 * Serializable root for request and response models; NONE_INT marks an integer field as unset.
 */
package com.priveria.libs.hbird.net;

import java.io.Serializable;

public class BaseModel implements Serializable {
    /**
     * INT_TYPE is -2147483648(Integer.MIN_VALUE).
     */
    public static final int NONE_INT = Integer.MIN_VALUE;
}
