package com.belnetia.common;

import com.belnetia.android.provider.DBHelper;
import com.belnetia.android.service_aidl_beans.TopicItem;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.cache.CacheManagerImple;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.ModuleManager;
import com.belnetia.common.modules.ModuleManagerImple;

import java.util.List;

/**
 * Main public class for the ZChat API. Holds the {@link ZChatHttpApi},
 * the database helper, the module manager and the topic items.
 */
public  class ZChat {



    private DBHelper dbHelper;

    private ZChatHttpApi mHttpApi;
    private ModuleManager moduleManager;


    private List<TopicItem> topicItems;


    public static final boolean DEBUG = true;

    private static final String TAG = "ZChat";

    public static final String ZCHAT_DOMAIN = "xxx.com";

    public static final String ZCHAT_SERVER = "http://xxx.xxxx.com";

    public static final String ZCHAT_HOST = "192.168.1.56";

    public static final int ZCHAT_PORT = 5222;
    
    public static final String AUTHORITY = "com.zchat.android.provider.DBContentProvider";

    
    public ZChat() {
    }
    public void init(){
        this.moduleManager=ModuleManagerImple.getInstance();
    }


    /**
     * Constructor for the ZChat API.
     *
     * @param httpApi
     *            the {@code ZChatHttpApi} which allows access to HTTP
     *            endpoints.
     */
    public ZChat(ZChatHttpApi httpApi) {
        mHttpApi = httpApi;
        this.moduleManager=ModuleManagerImple.getInstance();
    }
    
    


	public List<TopicItem> getTopicItems() {
		return topicItems;
	}
	public void setTopicItems(List<TopicItem> topicItems) {
		this.topicItems = topicItems;
	}
	
	
    /**
     * Creates the {@code ZChatHttpApi} used by {@code ZChat}.
     * 
     * @param domain the domain for the server
     * @param clientVersion the client version
     * @param oauth whether to use OAuth to authenticate or not
     * @return the {@code ZChatHttpApi}.
     */
    public static final ZChatHttpApi createHttpApi(String domain,String clientVersion, final boolean oauth) {
    	Logger.info("ZChat-createHttpApi");
        return new ZChatHttpApi(domain, clientVersion, oauth);
    }
    
    public static final ZChatHttpApi createHttpApi(String clientVersion, boolean oauth) {
        return createHttpApi(ZCHAT_DOMAIN, clientVersion, oauth);
    }
    public void setDbHelper(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public DBHelper getDbHelper() {
		return dbHelper;
	}
	public static Cache getCache(){
		return CacheManagerImple.getInstance();
	}
	public ModuleManager getModuleManager() {
		return moduleManager;
	}
	
}
