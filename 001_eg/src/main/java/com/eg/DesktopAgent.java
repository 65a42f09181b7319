/*
 * Holds an agent name and last access time, printed as name;time.
 */
package com.eg;

public class DesktopAgent
{
    private boolean _isItNickName = false;

    private String strName = "";
    private String lastAccessedTime = "";

    public String getName()
    {
        return strName;
    }

    public void setName(String strName)
    {
        this.strName = strName;
    }

    public String toString()
    {
        return (strName + ";" + lastAccessedTime);
    }

    public void setLastAccessedTime(String lastAccessedTime)
    {
        this.lastAccessedTime = lastAccessedTime;
    }

    public String getLastAccessedTime()
    {
        return lastAccessedTime;
    }

    /**
     * Compares the agent name with the string form of the given object.
     */
    public boolean equals(Object desktopName)
    {
        // A null argument throws. Another DesktopAgent is compared by its name;time form, so it
        // matches only when that whole string equals this name.
        return strName.equals(desktopName.toString());
    }
}
