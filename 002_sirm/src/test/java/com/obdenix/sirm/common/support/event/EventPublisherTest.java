/*
 * Starts the spring-test context, publishes the "report.saved" event with data "R-1" and checks
 * which Recorder beans of events.xml received it and in what order. Recorder writes "name:data"
 * into the shared RECEIVED list, or throws when its fail flag is set.
 */
package com.obdenix.sirm.common.support.event;

import static org.junit.Assert.assertEquals;

import com.obdenix.sirm.common.spring.SpringContextStarter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * EventPublisher.publish reaches the IEventProcessor beans of src/test/resources/spring-test/events.xml
 * whose names start with the event.
 */
public class EventPublisherTest {

    /**
     * Static because the recorders are built by Spring, so this list is the one place where they
     * and the test meet; it is cleared just before publishing.
     */
    static final List<String> RECEIVED = new ArrayList<String>();

    public static class Recorder implements IEventProcessor {
        private String name;
        private boolean fail;

        public void setName(String name) {
            this.name = name;
        }

        public void setFail(boolean fail) {
            this.fail = fail;
        }

        /**
         * The exception is thrown before anything is added, so a failing recorder leaves no entry
         * in RECEIVED.
         */
        public void process(Object data) {
            if (fail) {
                throw new IllegalStateException(name + " fails");
            }
            RECEIVED.add(name + ":" + data);
        }
    }

    @Test
    public void publishReachesTheProcessorsNamedUnderTheEvent() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("location", "spring-test");
        SpringContextStarter starter = new SpringContextStarter();
        starter.start(properties);
        try {
            RECEIVED.clear();
            EventPublisher.publish("report.saved", "R-1");
            // report.saved.broken throws first and is skipped; report.deleted.mail is another event
            assertEquals("[mail:R-1, index:R-1]", RECEIVED.toString());
        } finally {
            starter.destroy();
        }
    }
}
