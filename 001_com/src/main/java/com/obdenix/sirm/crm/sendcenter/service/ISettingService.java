/*
 * Declares reading a global setting by catalog and name and saving a setting back; it is
 * Serializable.
 */
package com.obdenix.sirm.crm.sendcenter.service;

import com.obdenix.sirm.common.setting.entity.ISetting;

import java.io.Serializable;

public interface ISettingService extends Serializable {

	public ISetting getGlobalConfigByCatalogAndName(String catalog, String name);

	public void saveGlobalConfig(ISetting setting);
}
