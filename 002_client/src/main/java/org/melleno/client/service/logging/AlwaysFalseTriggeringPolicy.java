package org.melleno.client.service.logging;

import ch.qos.logback.core.rolling.TriggeringPolicyBase;

import java.io.File;

/**
 * This is a triggering policy which never triggers.
 */
public class AlwaysFalseTriggeringPolicy extends TriggeringPolicyBase
{
    public boolean isTriggeringEvent(File activeFile, Object event)
    {
        return false;
    }
}
