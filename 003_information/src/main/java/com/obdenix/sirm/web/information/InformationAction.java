/*
 * Empty SirmAction subclass that the announcement and broker meeting actions extend.
 */
package com.obdenix.sirm.web.information;

import com.obdenix.sirm.common.web.SirmAction;

public class InformationAction extends SirmAction {
}
