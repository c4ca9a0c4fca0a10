/*
 * Holds no state, and its destroy method does nothing.
 */
package com.obdenix.sirm.crm.sendcenter.support.sendmail;

public class SendMailContext {
    public void destroy() {
    }
}
