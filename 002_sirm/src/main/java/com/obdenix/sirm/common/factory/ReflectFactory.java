/*
 * Static entry points that wrap a class, a class name or an existing object in a ReflectBean, or
 * build a new instance from a class name; each returns null for a null input.
 */
package com.obdenix.sirm.common.factory;

import com.obdenix.sirm.common.factory.reflect.ReflectBean;

/**
 * 获取反射对象工厂类
 */
public class ReflectFactory {

	private ReflectFactory(){}
	/**
	 * 获取封装反射对象
	 * @param fullName 类的绝对路径名称
	 * @return ReflectBean
	 */
	public static ReflectBean getBean(String fullName) throws ClassNotFoundException{
		if(fullName==null){
			return null;
		}
		return new ReflectBean(Class.forName(fullName));
	}
	
	public static ReflectBean getBean(Class clazz) throws ClassNotFoundException{
		if(clazz==null){
			return null;
		}
		return new ReflectBean(clazz);
	}
	
	public static ReflectBean getBean(Object obj){
		if(obj==null){
			return null;
		}
		return new ReflectBean(obj);
	}
	
	@SuppressWarnings("rawtypes")
	public static <T> T getBean(String fullName,Class<T> clazz) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
		if(fullName==null){
			return null;
		}
		Class cl = Class.forName(fullName);
		// Uses the public no-argument constructor; clazz only types the unchecked cast, so a
		// mismatched class fails where the result is used.
		return (T)cl.newInstance();
		
	}
	
}
