/*
 * Keeps its settings in fields with defaults, which the setters change, and applies them only when
 * configure runs. Setters called after configure have no effect until it runs again. configure
 * first resets log4j, which drops any appenders added elsewhere beforehand. It then sets the root
 * and per-logger levels and attaches the file and LogCat appenders.
 */
package com.meltara.zhwj.core.log;

import de.mindpipe.android.logging.log4j.LogCatAppender;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * log4j 配置：根级别、各 Logger 级别、滚动文件（ALogLayout）和 LogCat 输出。
 */
public class LogConfigurator
{

    private Level rootLevel = Level.DEBUG;

    private Map<String, Level> levels = new HashMap<String, Level>();

    /**
     * Passed to the appender as given, so a relative name is resolved by java.io against the
     * process's working directory.
     */
    private String fileName = "log4j.txt";

    /**
     * 512 KB per file. With 5 backups, at most six files exist: the live one plus .1 to .5.
     */
    private long maxFileSize = 512 * 1024;

    private int maxBackupSize = 5;

    private boolean useFileAppender = true;

    private boolean useLogCatAppender = true;

    /**
     * Handed to ALogLayout when the file appender is built; its effect is decided there.
     */
    private boolean onlyWriteThrowable = true;

    public void configure()
    {
        // Clears earlier appenders and levels, so calling configure twice does not attach
        // duplicate appenders.
        LogManager.resetConfiguration();
        Logger root = Logger.getRootLogger();
        root.setLevel(rootLevel);
        // Each entry overrides the root level for that logger and for the children that inherit
        // from it.
        for (Map.Entry<String, Level> entry : levels.entrySet())
        {
            Logger.getLogger(entry.getKey()).setLevel(entry.getValue());
        }

        if (useFileAppender)
        {
            try
            {
                // The constructor opens the file at once, which is where the IOException comes
                // from. It is rethrown unchecked, so a bad path makes configure fail loudly.
                RollingFileAppender appender = new RollingFileAppender(new ALogLayout(onlyWriteThrowable), fileName);
                // maxFileSize 以字节计
                appender.setMaximumFileSize(maxFileSize);
                appender.setMaxBackupIndex(maxBackupSize);
                root.addAppender(appender);
            }
            catch (IOException e)
            {
                throw new RuntimeException("日志文件配置失败: " + fileName, e);
            }
        }

        if (useLogCatAppender)
        {
            root.addAppender(new LogCatAppender());
        }
    }

    public void setRootLevel(Level level)
    {
        this.rootLevel = level;
    }

    public void setLevel(String loggerName, Level level)
    {
        levels.put(loggerName, level);
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setMaxFileSize(long maxFileSize)
    {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxBackupSize(int maxBackupSize)
    {
        this.maxBackupSize = maxBackupSize;
    }

    public boolean isUseFileAppender()
    {
        return useFileAppender;
    }

    public void setUseFileAppender(boolean useFileAppender)
    {
        this.useFileAppender = useFileAppender;
    }

    public void setUseLogCatAppender(boolean useLogCatAppender)
    {
        this.useLogCatAppender = useLogCatAppender;
    }

    public void setOnlyWriteThrowable(boolean onlyWriteThrowable)
    {
        this.onlyWriteThrowable = onlyWriteThrowable;
    }

}
