package com.obdenix.sirm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * json-lib 日期值处理器：序列化为 JSON 时把 Date 写成 "yyyy-MM-dd HH:mm:ss" 文本
 * （{@link GlobalConstant#TIME_FORMAT_THIRTEEN}），按服务器默认时区，精确到秒。
 * <p>
 * 这个格式与 {@link ObjectUtils#setProperty} 读回 Date 属性时所用的格式相同。
 */
public class JsonDateValueProcessor implements JsonValueProcessor {

    @Override
    public Object processArrayValue(Object value, JsonConfig jsonConfig) {
        return process(value);
    }

    @Override
    public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
        return process(value);
    }

    /**
     * Date（含 java.sql.Date、Timestamp 等子类）转为文本；null 原样返回，json-lib 写成 JSON null；
     * 其他类型的值原样返回，由 json-lib 按默认方式处理
     */
    private Object process(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat(GlobalConstant.TIME_FORMAT_THIRTEEN).format((Date) value);
        }
        return value;
    }
}
