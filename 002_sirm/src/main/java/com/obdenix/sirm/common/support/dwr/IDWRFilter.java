/*
 * Decides how DWR calls run; the remoter passed in offers defaultExecute to run them the standard
 * way.
 */
package com.obdenix.sirm.common.support.dwr;

import org.directwebremoting.extend.Call;
import org.directwebremoting.extend.Calls;
import org.directwebremoting.extend.Replies;
import org.directwebremoting.extend.Reply;

public interface IDWRFilter {
    public Replies execute(Calls calls, DWRFilterRemoter remoter);

    public Reply execute(Call call, DWRFilterRemoter remoter);
}
