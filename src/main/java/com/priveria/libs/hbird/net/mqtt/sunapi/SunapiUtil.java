/*
 * Builds query strings from request models by reflection over their public fields. The Gson
 * SerializedName value is the key when present, and the field name otherwise. Fields that are
 * static, transient, null, equal to Integer.MIN_VALUE or equal to NetInfo.NONE_STRING count as
 * unset and are left out. getParams emits a plain "?a=1&b=2" string, while getParamsSunapi puts
 * the msubmenu and action pairs before the other parameters.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi;

import com.google.gson.annotations.SerializedName;
import com.priveria.libs.hbird.net.BaseModel;
import com.priveria.libs.hbird.net.NetInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SunapiUtil {


    /**
     * Returns "" for a null model or for one with no kept fields. Otherwise the first kept field
     * is prefixed with "?" and each later one with "&".
     */
    public static String getParams(BaseModel model) {
        if(model == null) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        Field[] fields = model.getClass().getFields();
        if(fields.length > 0) {
            boolean isFirst = true;

            for (Field field : fields) {
                // Dropping transient fields here keeps the msubmenu and action fields of the
                // request models out of the generic parameter list.
                if(!Modifier.isPublic(field.getModifiers()) || Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
                try {
                    Object object = field.get(model);
                    if(object == null) continue;
                    if(object instanceof Integer) {
                        // Integer.MIN_VALUE is the "not set" default the request models give their
                        // int fields. For example, a CalendarReq whose channelIDList was never
                        // assigned adds no ChannelIDList pair.
                        if((int) object == Integer.MIN_VALUE) continue;
                    } else if(object instanceof String) {
                        if ((String)object == NetInfo.NONE_STRING) continue;
                    }
                    buffer.append((isFirst) ? "?" : "&");
                    if(isFirst) isFirst = false;
                    SerializedName serializedName = field.getAnnotation(SerializedName.class);
                    if(serializedName != null) {
                        buffer.append(serializedName.value());
                    } else {
                        buffer.append(field.getName());
                    }
                    buffer.append("=");
                    buffer.append(object);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Reads the public msubmenu and action fields first, then appends each other kept field with
     * "&". For a TimelineReq with fromDate and toDate null and channelIDList 1, the result is
     * "?msubmenu=timeline&action=view" followed by "&Type=All" and "&ChannelIDList=1", in the
     * order getFields returns them.
     */
    public static String getParamsSunapi(BaseModel model) {
        if(model == null) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("?");

        Class cls = model.getClass();
        // getField throws NoSuchFieldException when the model has no public msubmenu. That
        // exception is caught and logged, so the string then starts with a bare "?".
        try {
            Field field = cls.getField("msubmenu");
            Object object = field.get(model);
            if(object != null) {
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                if (serializedName != null) {
                    buffer.append(serializedName.value());
                } else {
                    buffer.append(field.getName());
                }
                buffer.append("=");
                buffer.append(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The separator is appended before the action lookup, so it is present even when
            // action is missing or null.
            buffer.append("&");
            Field field = cls.getField("action");
            Object object = field.get(model);
            if (object != null) {
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                if (serializedName != null) {
                    buffer.append(serializedName.value());
                } else {
                    buffer.append(field.getName());
                }
                buffer.append("=");
                buffer.append(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Field[] fields = cls.getFields();
        if(fields.length > 0) {
            for (Field field : fields) {
                // msubmenu and action are transient in the request models, so this filter stops
                // them from being emitted a second time after the leading pairs.
                if(!Modifier.isPublic(field.getModifiers()) || Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
                try {
                    Object object = field.get(model);
                    if(object == null) continue;
                    if(object instanceof Integer) {
                        if((int) object == Integer.MIN_VALUE) continue;
                    } else if(object instanceof String) {
                        if ((String)object == NetInfo.NONE_STRING) continue;
                    }

                    buffer.append("&");
                    SerializedName serializedName = field.getAnnotation(SerializedName.class);
                    if(serializedName != null) {
                        buffer.append(serializedName.value());
                    } else {
                        buffer.append(field.getName());
                    }
                    buffer.append("=");
                    buffer.append(object);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

}
