/*
 * Formats log4j events as lines starting with a bracketed timestamp and level, and can limit
 * output to events that carry a throwable. format reuses one StringBuffer across calls.
 * ignoresThrowable returns false, which tells log4j appenders that this layout writes the stack
 * trace itself, so they do not print it a second time.
 */
package com.meltara.zhwj.core.log;

import android.annotation.SuppressLint;

import java.util.Calendar;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

@SuppressLint("DefaultLocale")
public class ALogLayout extends Layout
{

    protected final int BUF_SIZE = 256;

    protected final int MAX_CAPACITY = 1024;

    /**
     * Shared by every format call and reset or replaced at the start of each one.
     */
    private StringBuffer sbuf = new StringBuffer(BUF_SIZE);

    /**
     * When true, an event without a throwable formats to an empty string and only the stack trace
     * part is ever written.
     */
    private boolean onlyWriteThrowable = true;

    public ALogLayout(boolean onlyWriteThrowable)
    {

        super();

        this.onlyWriteThrowable = onlyWriteThrowable;
    }

    @Override
    public void activateOptions()
    {

    }

    @Override
    public String format(LoggingEvent event)
    {

        // The timestamp is the time formatting runs, not a time taken from the event.
        Calendar c = Calendar.getInstance();

        // A buffer that grew past 1024 chars, e.g. after a long stack trace, is swapped for a
        // fresh 256-char one so the large backing array is not kept; otherwise it is only emptied.
        if (sbuf.capacity() > MAX_CAPACITY)
        {
            sbuf = new StringBuffer(BUF_SIZE);
        }
        else
        {
            sbuf.setLength(0);
        }

        if (!onlyWriteThrowable)
        {
            sbuf.append("["
                    + String.format("%tY-%tm-%td %tH:%tM:%tS", c, c, c, c, c, c)
                    + "] [" + event.getLevel() + "] "
                    + event.getRenderedMessage());

            sbuf.append(LINE_SEP);
        }

        // Only the first throwable line gets the timestamp and level prefix; later lines are
        // written as given, and a blank line closes the block.
        String[] s = event.getThrowableStrRep();
        if ((s != null) && (s.length > 0))
        {
            sbuf.append("["
                    + String.format("%tY-%tm-%td %tH:%tM:%tS", c, c, c, c, c, c)
                    + "] [" + event.getLevel() + "] " + s[0]);
            sbuf.append(LINE_SEP);

            for (int i = 1; i < s.length; i++)
            {
                sbuf.append(s[i]);
                sbuf.append(LINE_SEP);
            }

            sbuf.append(LINE_SEP);
        }

        return sbuf.toString();
    }

    @Override
    public boolean ignoresThrowable()
    {
        return false;
    }

}
