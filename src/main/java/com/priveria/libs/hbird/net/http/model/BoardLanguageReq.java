/*
 * Request object holding one language code, set by the constructor and marked transient as PATH
 * value 0.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class BoardLanguageReq extends BasePathModel {

    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String lang = null;

    public BoardLanguageReq(String lang) {


        this.lang = lang;
    }
}
