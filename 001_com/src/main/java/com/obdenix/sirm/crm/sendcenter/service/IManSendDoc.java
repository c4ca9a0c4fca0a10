/*
 * Declares the manual-send operations that CommandSession calls for type 2 commands.
 */
package com.obdenix.sirm.crm.sendcenter.service;

import java.util.Map;

public interface IManSendDoc {

	public Integer[] checkDocCanSend(String ids);

	public Map checkSendRepeat(Map data);

	public Map manDocSend(Map data);

	public int queueSendRepeat(Map data);

	public int updateAddressRepeat(Map data);

}
