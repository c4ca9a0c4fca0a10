/*
 * Contract for send-center actions that can be stopped and restarted, and are serializable.
 */
package com.obdenix.sirm.crm.sendcenter.action;

import java.io.Serializable;

public interface CommonAction extends Serializable{
	public void stopThread(int type);
	public void startThread();
}
