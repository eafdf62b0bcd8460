/*
 * Plain holder for one board article or notice filled by BoardManager.
 */
package com.priveria.libs.hbird.board.model;

public class BoardDataInfo {

    public int articleId;
    public String created;
    public String type;
    public String title;
    public String body;
    public String time;
}
