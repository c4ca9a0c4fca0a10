/*
 * DWR remoter that passes each batch and each single call to the first IDWRFilter bean found in
 * Spring. When no such bean exists, it logs a warning and falls back to stock handling.
 */
package com.obdenix.sirm.common.support.dwr;

import com.obdenix.sirm.common.spring.SpringFactory;

import org.apache.log4j.Logger;
import org.directwebremoting.extend.Call;
import org.directwebremoting.extend.Calls;
import org.directwebremoting.extend.Replies;
import org.directwebremoting.extend.Reply;
import org.directwebremoting.impl.DefaultRemoter;

public class DWRFilterRemoter extends DefaultRemoter {

    private static final Logger LOGGER = Logger.getLogger(DWRFilterRemoter.class);

    @Override
    public Replies execute(Calls calls) {
        IDWRFilter filter = SpringFactory.getBean(IDWRFilter.class);
        if (filter != null) {
            return filter.execute(calls, this);
        }

        LOGGER.warn("IDWRFilter is not defined in spring");
        return super.execute(calls);
    }

    /**
     * Stock handling for a filter to call; calling execute instead would look the filter up again
     * and loop back into it.
     */
    public Replies defaultExecute(Calls calls) {
        return super.execute(calls);
    }

    @Override
    public Reply execute(Call call) {
        IDWRFilter filter = SpringFactory.getBean(IDWRFilter.class);
        if (filter != null) {
            return filter.execute(call, this);
        }

        LOGGER.warn("IDWRFilter is not defined in spring");
        return super.execute(call);
    }

    /**
     * Single-call counterpart, kept for the same reason.
     */
    public Reply defaultExecute(Call call) {
        return super.execute(call);
    }
}
