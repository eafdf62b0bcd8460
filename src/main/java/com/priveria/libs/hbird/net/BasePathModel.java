package com.priveria.libs.hbird.net;

/**
 * Base Info Path(URL) model
 */
public class BasePathModel extends BaseModel {
}
