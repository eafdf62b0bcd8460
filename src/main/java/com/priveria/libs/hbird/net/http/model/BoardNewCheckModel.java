/*
 * Response holding two strings, notice and help, on top of BaseModel.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class BoardNewCheckModel extends BaseModel {

    public String notice;
    public String help;

}
