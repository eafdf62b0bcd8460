/*
 * Request with a single field, langCd, which stays "EN" unless a caller reassigns it.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BasePathModel;

public class BoardNewCheckReq extends BasePathModel {
    public String langCd = "EN";
}
