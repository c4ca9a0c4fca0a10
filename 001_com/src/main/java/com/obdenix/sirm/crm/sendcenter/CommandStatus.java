/*
 * Result codes for a command: zero for success, positive for application error, negative for
 * runtime error.
 */
package com.obdenix.sirm.crm.sendcenter;

import java.io.Serializable;

public class CommandStatus implements Serializable{

	public static int SUCCESS = 0;
	public static int APP_ERROR = 1;
	public static int RUNTIME_ERROR = -1;
}
