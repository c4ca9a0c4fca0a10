package com.obdenix.sirm.common.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obdenix.sirm.common.factory.reflect.ReflectBean;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * ReflectFactory / ReflectBean / ReflectMethod: a method called by name, its arguments built from a
 * JSONObject by parameter name (javassist reads the names) and custom arguments matched by type.
 */
public class ReflectFactoryTest {

    public static class Criteria {
        private String type;
        private List tags;

        public void setType(String type) {
            this.type = type;
        }

        public void setTags(List tags) {
            this.tags = tags;
        }
    }

    public static class Caller {
        final String userId;

        public Caller(String userId) {
            this.userId = userId;
        }
    }

    public static class ReportService {
        private String title;

        public String search(String keyword, int page, Criteria criteria, String sort, Caller caller) {
            return keyword + "|" + page + "|" + criteria.type + criteria.tags + "|" + sort + "|" + caller.userId;
        }

        public String span(Period period) {
            return period.toString();
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    @Test
    public void callsAMethodByNameWithArgumentsFromJsonByParameterName() throws Exception {
        ReflectBean bean = ReflectFactory.getBean(ReportService.class.getName());
        JSONObject json = new JSONObject(
                "{\"keyword\":\"bond\",\"page\":2,\"criteria\":{\"type\":\"daily\",\"tags\":[\"a\",\"b\"]},\"sort\":\"date\"}");

        // criteria is built and filled through its setters from the nested object; caller is
        // the custom argument, taken by type
        assertEquals("bond|2|daily[a, b]|date|u01", bean.getMethod("search").invoke(json, new Caller("u01")));
        // a constructor without a no-argument form is filled by its parameter names
        assertEquals("2024-01+6", bean.getMethod("span").invoke(new JSONObject("{\"from\":\"2024-01\",\"months\":6}")));
    }

    @Test
    public void reflectBeanSetsGetsAndInvokesOnOneOwner() throws Exception {
        ReportService service = new ReportService();
        ReflectBean bean = ReflectFactory.getBean(service);
        bean.set("title", "Weekly");
        assertEquals("Weekly", service.getTitle());
        assertEquals("Weekly", bean.get("title"));
        assertSame(service, bean.getMethod("getTitle").getOwner());
        // invokeMethod finds the method by the runtime classes of its arguments
        assertEquals("2024-02+1", bean.invokeMethod("span", new Period("2024-02", 1)));
        assertEquals("", ReflectFactory.getBean(StringBuilder.class.getName(), StringBuilder.class).toString());
    }
}
