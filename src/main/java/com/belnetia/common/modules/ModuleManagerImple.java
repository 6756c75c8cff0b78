/*
 * Holds one eagerly created registry of modules as an ordered list. The private constructor
 * registers the connection, system, newspaper, user and test modules in that order. Callers reach
 * the registry through getInstance and look modules up by their exact class.
 */
package com.belnetia.common.modules;

import com.belnetia.common.error.ZChatModuleManagerException;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.businessuser.UserModule;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.modules.newspaper.NewsPaperModule;
import com.belnetia.common.modules.system.SystemModule;
import com.belnetia.common.modules.test.TestModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 模块的管理器。模块的添加和移除都要通过该类完成。
 */
public class ModuleManagerImple implements ModuleManager {
	private List<Module> modules;
	private static ModuleManagerImple mModuleManagerImple = new ModuleManagerImple();

	private ModuleManagerImple() {
		modules = new ArrayList<Module>();
		try {
			initialize();
		} catch (ZChatModuleManagerException e) {
			// If a registration fails, the instance is still kept, holding only the modules added
			// before the failure.
			Logger.error("实例化模块产生错误。");
		}
	}

	public static ModuleManagerImple getInstance() {
		return mModuleManagerImple;
	}

	private void initialize() throws ZChatModuleManagerException {
		addModule(new ConnectionModule());
		addModule(new SystemModule());
		addModule(new NewsPaperModule());
		addModule(new UserModule());
		addModule(new TestModule());
	}

	/**
	 * Duplicates are not checked, so adding the same module twice stores it twice.
	 */
	public void addModule(Module module) throws ZChatModuleManagerException {
		try {
			modules.add(module);
		} catch (Exception e) {
			Logger.error(TAG+"-添加模块" + module.toString() + "产生错误。");
			// Rolls the module back out of the list before reporting the failure; the new
			// exception carries no cause.
			removeModule(module);
			throw new ZChatModuleManagerException();
		}
	}

	public void removeModule(Module module) throws ZChatModuleManagerException {
		try {
			modules.remove(module);
		} catch (Exception e) {
			Logger.error(TAG+"-移除模块" + module.toString() + "产生错误。");
			throw new ZChatModuleManagerException();
		}
	}

	public List<Module> getModules() {
		// Returns the live list, so a caller's changes alter the registry itself.
		return modules;
	}

	public Module getModule(Class moduleclass) {
		Module moduleRet=null;
		Iterator<Module> iterator = modules.iterator();
		while (iterator.hasNext()) {
			Module module = iterator.next();
			// Names are compared exactly, so a subclass instance does not match its parent class.
			// The first match wins, and null is returned if none matches. For example,
			// getModule(NewsPaperModule.class) returns the instance added third in initialize.
			if (module.getClass().getName().equals(moduleclass.getName())) {
				moduleRet = module;
				break;
			}
		}
		return moduleRet;
	}
}
