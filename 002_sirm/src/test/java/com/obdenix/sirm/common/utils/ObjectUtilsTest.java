/*
 * Runs ObjectUtils on the Report bean: bean to map, list to map by a property, grouping by a
 * property, beans replaced by maps in a list, and JSON both ways, plus the JSON of rows read
 * through MetaDBTemplate. Dates are expected in JSON as text in the pattern WRITTEN is parsed
 * with.
 */
package com.obdenix.sirm.common.utils;

import static org.junit.Assert.assertEquals;

import com.obdenix.base.metadb.MetaDBTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * ObjectUtils: beans to maps, and JSON with dates written as "yyyy-MM-dd HH:mm:ss".
 */
public class ObjectUtilsTest {

    /**
     * The public no-argument constructor and setters let deserializeObjectFromJson build a Report
     * from JSON.
     */
    public static class Report {
        private String title;
        private Integer type;
        private Date writeTime;

        public Report() {
        }

        Report(String title, Integer type, Date writeTime) {
            this.title = title;
            this.type = type;
            this.writeTime = writeTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Date getWriteTime() {
            return writeTime;
        }

        public void setWriteTime(Date writeTime) {
            this.writeTime = writeTime;
        }
    }

    /**
     * Parsed with the same pattern the JSON is expected to use, so the written text can be
     * compared with the string this value came from.
     */
    private static final Date WRITTEN = TimeUtil.formatDate("2024-03-05 14:30:15", "yyyy-MM-dd HH:mm:ss");

    @Test
    public void beansBecomeMapsKeyedAndGroupedByAProperty() {
        Report daily = new Report("Daily", 1, WRITTEN);
        Report weekly = new Report("Weekly", 2, WRITTEN);
        Report morning = new Report("Morning", 1, WRITTEN);
        List<Report> reports = Arrays.asList(daily, weekly, morning);

        Map map = ObjectUtils.toMap(daily);
        // The map answers both an upper-case and a lower-case property name.
        assertEquals("Daily", map.get("TITLE"));
        assertEquals(WRITTEN, map.get("writetime"));
        assertEquals(weekly, ObjectUtils.toMap("title", reports).get("Weekly"));
        // Members keep the list's order within a group, so type 1 holds daily before morning; the
        // key is the Integer 1.
        assertEquals(Arrays.asList(daily, morning), ObjectUtils.groupList("type", reports).get(1));

        // mapList replaces the entries of the list it is given with maps, so it runs on a copy;
        // joinListMapValue then reads title from each map.
        List rows = new ArrayList(reports);
        ObjectUtils.mapList(rows);
        assertEquals("Daily,Weekly,Morning", ObjectUtils.joinListMapValue(rows, "title", ","));
    }

    @Test
    public void jsonWritesDatesAsTextAndReadsThemBack() {
        String json = ObjectUtils.serializeObjectAsJson(new Report("Daily", 1, WRITTEN));
        assertEquals("2024-03-05 14:30:15", JSONObject.fromObject(json).get("writeTime"));

        Report back = (Report) ObjectUtils.deserializeObjectFromJson(json, Report.class);
        assertEquals("Daily", back.getTitle());
        assertEquals(Integer.valueOf(1), back.getType());
        assertEquals(WRITTEN, back.getWriteTime());
    }

    @Test
    public void databaseRowsWriteTheirTimestampsAsText() {
        // A one-row query whose TIMESTAMP column is expected in the JSON as text in the same
        // pattern.
        List rows = new MetaDBTemplate()
                .createSqlQuery("select 'Daily' as title, TIMESTAMP '2024-03-05 14:30:15' as writetime from dual")
                .getResult();
        JSONObject row = JSONArray.fromObject(ObjectUtils.serializeObjectAsJson(rows)).getJSONObject(0);
        assertEquals("2024-03-05 14:30:15", row.get("writetime"));
    }
}
