package com.altero.shop.tools;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /**
     * Fills a bean of the given class through its setters; null when the text is not JSON of that shape.
     */
    public static <T> T getObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogUtil.e("JsonUtil: " + e.getMessage());
            return null;
        }
    }

    public static String getJson(Object object) {
        return JSON.toJSONString(object);
    }
}
