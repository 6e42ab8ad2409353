/* Stand-in for the application server's configuration data id: names one object of the configuration service stand-in's cell. Not the product's code. */
package com.ibm.websphere.management.configservice;

import java.io.Serializable;

/**
 * The id of a configuration object: its document scope (context URI, like
 * cells/c1/nodes/n1/servers/server1) and its place in the document (href, like cell.xml#Server_3).
 * Written as contextUri|href.
 */
public class ConfigDataId implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String contextUri;
    private final String href;
    // Hints kept when the id comes from the service, so createObjectName(ConfigDataId) can name the type.
    private final transient String type;
    private final transient String displayName;

    public ConfigDataId(String contextUri, String href) {
        this(contextUri, href, null, null);
    }

    ConfigDataId(String contextUri, String href, String type, String displayName) {
        this.contextUri = contextUri == null ? "" : contextUri;
        this.href = href == null ? "" : href;
        this.type = type;
        this.displayName = displayName;
    }

    /** Parses contextUri|href; a value without '|' is taken as the href alone. */
    static ConfigDataId parse(String value, String type, String displayName) {
        int bar = value.indexOf('|');
        if (bar < 0) {
            return new ConfigDataId("", value, type, displayName);
        }
        return new ConfigDataId(value.substring(0, bar), value.substring(bar + 1), type, displayName);
    }

    public String getContextUri() {
        return contextUri;
    }

    /** The object's id in the cell file (the part of the href after '#'). */
    String objectId() {
        int hash = href.lastIndexOf('#');
        return hash >= 0 ? href.substring(hash + 1) : href;
    }

    String typeHint() {
        return type;
    }

    String displayNameHint() {
        return displayName;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ConfigDataId)) {
            return false;
        }
        ConfigDataId o = (ConfigDataId) other;
        return contextUri.equals(o.contextUri) && href.equals(o.href);
    }

    @Override
    public int hashCode() {
        return contextUri.hashCode() * 31 + href.hashCode();
    }

    @Override
    public String toString() {
        return contextUri.isEmpty() ? href : contextUri + "|" + href;
    }
}
