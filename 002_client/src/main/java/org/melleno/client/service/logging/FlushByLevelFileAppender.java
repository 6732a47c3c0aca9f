package org.melleno.client.service.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.status.ErrorStatus;

import java.io.IOException;

/**
 * File appender that will flush based on a level. This is helpful when we are outputting
 * lots of debug, warn, info, etc. but we only want that log data to be flushed
 * to stable storage when more severe states occur, like error.
 *
 */
public class FlushByLevelFileAppender<E> extends RollingFileAppender<E>
{
    protected Level flushLevel = Level.WARN;
    
    protected boolean rollOnStop = true;
    
    public Level getFlushLevel()
    {
        return flushLevel;
    }
    
    public void setFlushLevel(String levelStr)
    {
        flushLevel = Level.toLevel(levelStr,Level.WARN);
    }
    
    public boolean isRollOnStop()
    {
        return rollOnStop;
    }
    
    public void setRollOnStop(boolean rollOnStart)
    {
        this.rollOnStop = rollOnStart;
    }
    
    public synchronized void stop()
    {
        super.stop();
        if (isRollOnStop())
        {
            rollover();
        }
    }
    
    /**
     * Appends the event as usual and, when immediate flushing is off, flushes
     * if the event's level is at least the flush level.
     */
    protected void subAppend(E event)
    {
        if (!isStarted())
        {
            return;
        }
        super.subAppend(event);
        if (!immediateFlush && event instanceof LoggingEvent)
        {
            LoggingEvent loggingEvent = (LoggingEvent) event;
            if ((loggingEvent != null) &&
                (loggingEvent.getLevel() != null) && 
                (loggingEvent.getLevel().isGreaterOrEqual(flushLevel)))
            {
                flush();
            }
        }
    }
    
    protected void flush()
    {
        try
        {
            writer.flush();
        }
        catch (IOException ioe)
        {
            // as soon as an exception occurs, move to non-started state
            // and add a single ErrorStatus to the SM.
            this.started = false;
            addStatus(new ErrorStatus("IO failure in appender", this, ioe));
        }
    }
}
