/*
 * Abstract response model whose subclasses must supply a message string and an integer code.
 */
package com.priveria.libs.hbird.net;

abstract public class BaseCommandModel extends BaseModel{
    abstract public String getMessage();
    abstract public int getCode();
}
