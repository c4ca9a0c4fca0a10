package com.obdenix.sirm.common.utils;

/**
 * json-lib 日期值处理器，用在由 JSON 生成对象的一侧（{@link ObjectUtils#deserializeObjectFromJson}）。
 * <p>
 * 处理规则与 {@link JsonDateValueProcessor} 相同：json-lib 在构建 JSONObject 时遇到的 Date 值
 * 被写成 "yyyy-MM-dd HH:mm:ss" 文本，也就是 {@link ObjectUtils#setProperty} 用
 * {@link TimeUtil#formatDate(String, String)} 把 Date 属性解析回来时要求的格式。
 * 由 JSON 文本解析出的值只有字符串、数字、布尔等，本来就不是 Date，不经过这个处理器。
 */
public class JsonDateValueDeSerializ extends JsonDateValueProcessor {
}
