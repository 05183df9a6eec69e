/*
 * Splits a URI string by hand into scheme, user info, host, path, query and port. After the first
 * colon it peels each part off the remaining text, one cut at a time, keeping the rest in host.
 * All the work happens in the constructor, and the getters only return the stored fields, with
 * null for an absent part and -1 for no port. Any exception during parsing is printed, and the
 * fields keep whatever was set before it.
 */
package org.egret.runtime.component.websocket;

public class UriParser
{
    private String string;
    private String scheme = null;
    private String userInfo = null;
    private String host = null;
    private String path = null;
    private String query = null;
    private int port = -1;

    public UriParser(String string)
    {
        try
        {
            this.string = string;
            // Without a colon, indexOf gives -1 and substring(0, -1) throws, so every part stays
            // null.
            int idx = string.indexOf(':');
            scheme = string.substring(0, idx);
            host = string.substring(idx + 1);

            if (host.startsWith("//"))
            {
                host = host.substring(2);
            }

            idx = host.indexOf('#');

            if (idx != -1)
            {
                host = host.substring(0, idx);
            }

            idx = host.indexOf('?');

            if (idx != -1)
            {
                query = host.substring(idx + 1);
                host = host.substring(0, idx);
            }

            idx = host.indexOf('/');

            if (idx != -1)
            {
                path = host.substring(idx);
                host = host.substring(0, idx);
            }

            idx = host.indexOf('@');

            if (idx != -1)
            {
                userInfo = host.substring(0, idx);
                host = host.substring(idx + 1);
            }

            String portStr = null;

            // A bracketed IPv6 literal keeps its brackets in host, and a port is taken only when a
            // colon directly follows the closing bracket. For example, [::1]:8080 gives port 8080.
            if (host.indexOf('[') == 0)
            {
                idx = host.indexOf(']');

                if (idx != -1)
                {
                    if (host.indexOf(':', idx + 1) == (idx + 1))
                    {
                        portStr = host.substring(idx + 2);
                        host = host.substring(0, idx + 1);
                    }
                }
            }
            else
            {
                idx = host.indexOf(':');

                if (idx != -1)
                {
                    // Without brackets, more than one colon means no port is parsed, and the whole
                    // text stays the host.
                    if (idx == host.lastIndexOf(':'))
                    {
                        portStr = host.substring(idx + 1);
                        host = host.substring(0, idx);
                    }
                }
            }

            if (portStr != null)
            {
                // A non-numeric or empty port, as in h:, throws NumberFormatException here; the
                // catch prints it and port stays -1.
                port = Integer.parseInt(portStr);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getScheme()
    {
        return scheme;
    }

    public String getUserInfo()
    {
        return userInfo;
    }

    public String getHost()
    {
        return host;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * Same value as getPath, since no percent-decoding is done anywhere.
     */
    public String getRawPath()
    {
        return path;
    }

    public String getRawQuery()
    {
        return query;
    }

    public int getPort()
    {
        return port;
    }
}
