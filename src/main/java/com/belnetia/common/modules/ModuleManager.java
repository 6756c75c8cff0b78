package com.belnetia.common.modules;

import com.belnetia.common.error.ZChatModuleManagerException;

import java.util.List;

public interface ModuleManager {
	String TAG="ModuleManager";
	static final boolean DEBUG=true;
	
	void addModule(Module module) throws ZChatModuleManagerException;//add
	void removeModule(Module module) throws ZChatModuleManagerException;//remove
	List<Module> getModules();//得到模块列表	
	/**
	 * Returns null when no module of that class is registered.
	 */
	Module getModule(Class moduleclass);//得到 calss对应的模块	
}
