/*
 * Holds what is needed to launch an external process and renders it as a three-line log message.
 * The parts are the argument array whose first entry is the program, an optional environment map
 * and an optional working directory. The fields are plain mutable state set through the setters,
 * and env and workingDir stay null until they are set.
 */
package org.melleno.client.externalprocess;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.melleno.client.common.PGStringUtility;

public class ExternalCommand
{
    private String[] commandArray;
    private Map<String,String> env = null;
    private File workingDir = null;

    public String getOsCommand()
    {
        // Returns null when no array is set or the array is empty, and otherwise the first
        // element, so {"ls", "-l"} gives "ls".
        if (commandArray == null || (commandArray.length == 0))
        {
            return null;
        }
        return commandArray[0];
    }
    
    /**
     * @return the command
     */
    public String[] getCommandArray()
    {
        return commandArray;
    }

    /**
     * @param commandArray the command to set
     */
    public void setCommandArray(String[] commandArray)
    {
        this.commandArray = commandArray;
    }

    /**
     * @return the env
     */
    public Map<String, String> getEnv()
    {
        return env;
    }

    /**
     * @param env the env to set
     */
    public void setEnv(Map<String, String> env)
    {
        this.env = env;
    }

    /**
     * @return the workingDir
     */
    public File getWorkingDir()
    {
        return workingDir;
    }

    /**
     * @param workingDir the workingDir to set
     */
    public void setWorkingDir(File workingDir)
    {
        this.workingDir = workingDir;
    }

    public String getLogMessage()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("Command: ");
        buf.append(PGStringUtility.join(commandArray, " "));
        buf.append("\n");
        
        buf.append("Environment: ");
        appendMap(buf, env);
        buf.append("\n");
        
        buf.append("Working directory: ");
        // A null directory gives an empty value here rather than the text "null".
        buf.append((workingDir != null) ? workingDir.toString() : "");
        
        return buf.toString();
    }
    
    /**
     * Appends nothing for a null map and skips null keys. Each other key is followed by the two
     * separator strings.
     */
    private void appendMap(StringBuffer buf, Map<?,?> map)
    {
        if (map == null)
        {
            return;
        }
        
        Set<?> keys = map.keySet();
        for (Object key : keys)
        {
            if (key != null)
            {
                buf.append(key.toString());
                buf.append(" = ");
                buf.append(" , ");
            }
        }
    
    }
}
