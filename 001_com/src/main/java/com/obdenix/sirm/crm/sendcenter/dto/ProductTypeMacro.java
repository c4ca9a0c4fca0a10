/*
 * Mutable holder describing a macro for a product type: its content, name, parse class name,
 * product type id and property name. Strings default to null and the id defaults to 0.
 */
package com.obdenix.sirm.crm.sendcenter.dto;

public class ProductTypeMacro {
	private String macroContent = null;
	private String name = null;
	private String parseClase = null;
	
	private int productTypeID = 0;
	private String propertyName = null;
	public ProductTypeMacro() {
	}
	public String getMacroContent() {
		return macroContent;
	}
	public void setMacroContent(String macroContent) {
		this.macroContent = macroContent;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParseClase() {
		return parseClase;
	}
	public void setParseClase(String parseClase) {
		this.parseClase = parseClase;
	}
	public int getProductTypeID() {
		return productTypeID;
	}
	public void setProductTypeID(int productTypeID) {
		this.productTypeID = productTypeID;
	}
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	
}
