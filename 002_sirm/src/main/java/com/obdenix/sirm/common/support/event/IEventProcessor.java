/*
 * Handles the data of each published event whose name selects this bean.
 */
package com.obdenix.sirm.common.support.event;

public interface IEventProcessor {

    public void process(Object data);
}
