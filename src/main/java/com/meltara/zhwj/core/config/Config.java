/*
 * Loads default.properties from the app assets into one static Properties object, once per
 * process. Its two getters return a stored value only when it is not blank after trimming;
 * otherwise they return the caller's default or null. The nested classes hold the property key
 * names for the database, logging and app endpoint settings, and these are meant to be passed to
 * getValue.
 */
package com.meltara.zhwj.core.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

public class Config {

    /**
     * Stays null if the asset cannot be opened, so every getter returns its default and a later
     * initConfig call tries again.
     */
    private static Properties mConfig = null;

    private static String CONFIG_FILE_NAME = "default.properties";

    public static void initConfig(Context ct) {
        // Guards against reloading. Once an object exists, even from a partly failed load, later
        // calls do nothing.
        if (mConfig == null) { 
            InputStream mInputStream = null;
           
            try {
                mInputStream = ct.getAssets().open(CONFIG_FILE_NAME);
                // Created before load, so a load that fails midway still leaves a non-null,
                // possibly empty or partial, set of properties.
                mConfig = new Properties();
                mConfig.load(mInputStream);
            } catch (Exception e) {
                
            }finally {
                
                if(mInputStream != null) {
                    try {
                        // Closed in finally whether or not loading succeeded; close errors are
                        // ignored.
                        mInputStream.close();
                    }catch(Exception ex) {
                        
                    }
                }
            }
        }
    }

    /**
     * Blank values fall back. Key "k" stored as "  " trims to empty, so defaultValue is returned;
     * stored as " x " it comes back untrimmed as " x ".
     */
    public static String getValue(final String key, final String defaultValue) {
        String result = defaultValue;
        if (mConfig != null) {
            String value = mConfig.getProperty(key, defaultValue);
            if (!TextUtils.isEmpty(value.trim())) {
                result = value;
            }
        }
        return result;
    }

    /**
     * Returns null when the config is not loaded, the key is missing, or the value is blank.
     */
    public static String getValue(final String key) {
        String result = null;
        if (mConfig != null) {
            String value = mConfig.getProperty(key, result);
            if (value != null && !TextUtils.isEmpty(value.trim())) {
                result = value;
            }
        }
        return result;
    }
    
    //********************************************** config value field **************************************************
    /***
     * Database配置
     *
     */
    public static final class Database {
        /**
         * Property key names for ORMLite database settings, not the settings themselves.
         */
        public static final String VERSION = "com.j256.ormlite.version"; 
        public static final String USE_SDCARD = "com.j256.ormlite.useSdCard"; 
        public static final String NAME = "com.j256.ormlite.name"; 
        public static final String TABLES = "com.j256.ormlite.tables"; 
        public static final String DIRECTORY = "com.j256.ormlite.directory"; 
    }

    /***
     * Log配置
     *
     */
    public static final class Log {
        /**
         * Property key names for the log4j file, size, level and output settings.
         */
        public static final String FILE_DIRECTORY = "org.apache.log4j.directory"; 
        public static final String MAX_BACK_UP_SIZE = "org.apache.log4j.maxBackupSize"; 
        public static final String FILE_NAME = "org.apache.log4j.name"; 
        public static final String LOG_USE_FILE = "org.apache.log4j.useFile"; 
        public static final String MAX_FILE_SIZE = "org.apache.log4j.maxSize"; 
        public static final String USE_SDCARD = "org.apache.log4j.useSdCard"; 
        public static final String USE_LOGCAT = "org.apache.log4j.useLogCat"; 
        public static final String ONLY_WRITE_THROWABLE = "org.apache.log4j.onlyWriteThrowable"; 
        public static final String LEVEL = "org.apache.log4j.logLevel";
    }
    
    /***
     * 应用配置
     *
     */
    public static final class App {
        /**
         * Property key names for the service URLs; the values live in default.properties.
         */
        public static final String URL_BASE = "com.meltara.zhwj.url.base"; 
        public static final String URL_SPEED_UP = "com.meltara.zhwj.url.speedUp";
        public static final String URL_SPEED_TEST = "com.meltara.zhwj.url.speedTest"; 
        
        /**
         * Property key names for the service method names used in requests.
         */
        public static final String METHOD_AUTH = "com.meltara.zhwj.method.auth";
        public static final String METHOD_BIND = "com.meltara.zhwj.method.bind";
        public static final String METHOD_HEART_BEAT = "com.meltara.zhwj.method.heartBeat";
        public static final String METHOD_REGISTER = "com.meltara.zhwj.method.register";
        public static final String METHOD_RESET_PWD = "com.meltara.zhwj.method.resetPwd";
        
        public static final String METHOD_INITIALIZE_SPEED_UP = "com.meltara.zhwj.method.initializeSpeedup"; 
        public static final String METHOD_IMMEDIATELY_START_AND_STOP_SPEED_UP = "com.meltara.zhwj.method.addSpeedupRvdResetRequest";
        public static final String METHOD_UPDATE_SPEED_UP_TIME = "com.meltara.zhwj.method.addReservedResetRequest"; 
        public static final String METHOD_IMMEDIATELY_STOP_SPEED_UP = "com.meltara.zhwj.method.addResetRequest";
        
        public static final String METHOD_QUERY_USER = "com.meltara.zhwj.method.queryUser";
        public static final String METHOD_GET_SPEED_NODE = "com.meltara.zhwj.method.getTestSpeedNode"; 
        
        /**
         * Property key names for the router app key and secret.
         */
        public static final String GL_ROUTER_APP_KEY = "com.meltara.zhwj.router.appKey";
        public static final String GL_ROUTER_APP_SECRET = "com.meltara.zhwj.router.appSecret";
        
    }
}
