/*
 * Builds the log4j setup from Config values and applies it once through LogConfigurator.
 * initLoggerConfig loads Config first, because every later setting is read from it. It then
 * settles the log file location, appenders, levels and file limits, and calls configure last so
 * every value is set before it takes effect.
 */
package com.meltara.zhwj.core.log;

import android.content.Context;

import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;

import java.io.File;

import org.apache.log4j.Level;

public class ALogger
{

    /**
     * 初始化日志配置
     * 
     * @param ct
     *            上下文
     */
    public static void initLoggerConfig(Context ct)
    {
        Config.initConfig(ct);

        LogConfigurator mLogConfigurator = new LogConfigurator();
        mLogConfigurator.setUseFileAppender(NumberUtil.toBoolean(
                Config.getValue("org.apache.log4j.useFile", "false")));

        // The file path is worked out only when file logging is on; otherwise no file name is set.
        if (mLogConfigurator.isUseFileAppender()) {
            String mDirectory = Config.getValue("org.apache.log4j.directory", ct.getPackageName());

            String mFileName = Config.getValue("org.apache.log4j.name", "log4j.txt");

            String mFilePath;
            // The SD card is used when it is usable and useSdCard is not turned off (it defaults
            // to true); otherwise the log goes under the app cache directory. Example with
            // defaults and a card present: <sd path>/<package name>/log4j.txt.
            if (MobileUtil.checkSdcardEnable() && NumberUtil.toBoolean(Config.getValue("org.apache.log4j.useSdCard", "true"))){
                mFilePath = MobileUtil.getSDCardPath() + File.separator + mDirectory;
            }
            else{
                mFilePath = ct.getCacheDir().getAbsolutePath() + File.separator + mDirectory;
            }
            File mLogDirectory = new File(mFilePath);

            // Created in advance so that the configured file path points into a directory that
            // exists.
            if (!mLogDirectory.exists())
            {
                mLogDirectory.mkdirs();
            }
            mLogConfigurator.setFileName(mLogDirectory + File.separator + mFileName);
        }

        mLogConfigurator.setUseLogCatAppender(NumberUtil.toBoolean(
                Config.getValue("org.apache.log4j.useLogCat", "false")));

        mLogConfigurator.setRootLevel(getLogLevel(
                Config.getValue("org.apache.log4j.logLevel", "DEBUG")));

        // Loggers under org.apache are set to ALL whatever root level is configured.
        mLogConfigurator.setLevel("org.apache", Level.ALL);

        // The defaults are a size of 10240 and 30 backups, passed to LogConfigurator as read.
        mLogConfigurator.setMaxFileSize(NumberUtil.toLong(
                Config.getValue("org.apache.log4j.maxSize", "10240")));

        mLogConfigurator.setMaxBackupSize(NumberUtil.toInt(
                Config.getValue("org.apache.log4j.maxBackupSize", "30")));

        mLogConfigurator.setOnlyWriteThrowable(NumberUtil.toBoolean(
                Config.getValue("org.apache.log4j.onlyWriteThrowable", "true")));

        mLogConfigurator.configure();
    }

    /**
     * Matches only the exact upper-case names ERROR, INFO, DEBUG and WARN; anything else, such as
     * "error" or "TRACE", falls back to DEBUG.
     */
    private static Level getLogLevel(String level)
    {
        return "ERROR".equals(level) ? Level.ERROR :
                "INFO".equals(level) ? Level.INFO :
                        "DEBUG".equals(level) ? Level.DEBUG :
                                "WARN".equals(level) ? Level.WARN :
                                        Level.DEBUG;
    }

}
