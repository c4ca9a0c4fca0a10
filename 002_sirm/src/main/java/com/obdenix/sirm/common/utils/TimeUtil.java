package com.obdenix.sirm.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类，按服务器默认时区计算
 */
public class TimeUtil {

    /** 星期显示文字，下标为 Calendar.DAY_OF_WEEK - 1（周日为 1） */
    private static final String[] WEEK_LABELS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private TimeUtil() {
    }

    /**
     * 按格式把字符串解析为日期。
     * <p>
     * 用 SimpleDateFormat.parse(String)，非宽松模式：只要求开头符合格式，后面多余的文本被忽略
     * （所以 "2020-03-05 14:30" 按 "yyyy-MM-dd" 解析得到当天 00:00）；月、日等超出范围
     * （如 "2020-13-45"、"2020-02-30"）视为不合法。"yy" 遇到两位以外的年份按字面解析，
     * "2020-03-05" 按 "yy-MM-dd" 仍是 2020 年。
     * <p>
     * 不合法的文本返回 null 而不抛异常：调用方拿可能为空的请求参数、数据库值直接调用，
     * ObjectUtils.setProperty 对 JSON null 传进来的是文本 "null"，都按"没有日期"处理。
     *
     * @param text    [日期字符串]
     * @param pattern [SimpleDateFormat 格式，如 "yyyy-MM-dd"]
     * @return 解析得到的日期；text 为 null、空白或不符合格式时返回 null
     */
    public static Date formatDate(String text, String pattern) {
        if (StringUtil.isStrTrimEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日期是星期几
     *
     * @param date [日期]
     * @return "周日"、"周一" …… "周六"；date 为 null 时返回空串
     */
    public static String getWeek(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_LABELS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 两个日期相差的自然日数（只看日期，不看时分秒），即 end 的日期减去 start 的日期：
     * 同一天为 0，start 是 end 的前一天为 1（不论相隔几个小时），start 晚于 end 时为负数
     *
     * @param start [开始日期]
     * @param end   [结束日期]
     */
    public static long getBetweenDays(Date start, Date end) {
        return ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    private static LocalDate toLocalDate(Date date) {
        // 用 getTime 而不是 toInstant：java.sql.Date.toInstant 会抛 UnsupportedOperationException
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
