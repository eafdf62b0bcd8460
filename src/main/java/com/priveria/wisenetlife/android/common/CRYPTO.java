/*
 * Names cipher and digest kinds by position; getCrypto turns an ordinal back into one, defaulting
 * to NONE.
 */
package com.priveria.wisenetlife.android.common;

import com.priveria.libs.hbird.util.LOG;

public enum CRYPTO {
	NONE,
	AES,
	SHA1,
	MD5;

	public static CRYPTO getCrypto(int index) {
		CRYPTO c = NONE;
		for(CRYPTO t : CRYPTO.values()) {
			if(t.ordinal() == index) {
				c = t;
				break;
			}
		}
		
		LOG.e(c.name(), index);
		return c;
	}
}
