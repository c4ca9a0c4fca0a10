/*
 * Runs every IEventProcessor bean selected by the event name, passing each the same data. A
 * processor that throws is logged, and the remaining processors still run.
 */
package com.obdenix.sirm.common.support.event;

import com.obdenix.sirm.common.spring.SpringFactory;

import java.util.List;

import org.apache.log4j.Logger;

public class EventPublisher {

    private static final Logger LOGGER = Logger.getLogger(EventPublisher.class);

    public static void publish(String event, Object data) {
        // Names without an inner dot must match a bean name exactly.
        List<IEventProcessor> processors = SpringFactory.getBeans(event, IEventProcessor.class);
        for (IEventProcessor processor : processors) {
            try {
                processor.process(data);
            } catch (Exception ex) {
                LOGGER.warn("execute " + processor.getClass().getName() + " failed.", ex);
            }
        }
    }
}
