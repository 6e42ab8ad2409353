/* Stand-in for the application server's configuration service helper: makes and reads the ObjectNames of the configuration service stand-in. Not the product's code. */
package com.ibm.websphere.management.configservice;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * ObjectName form of a configuration object:
 * WebSphere:_Websphere_Config_Data_Id=cells/c1/nodes/n1|cell.xml#Node_3,_Websphere_Config_Data_Type=Node,_Websphere_Config_Data_Display_Name=n1
 * (values quoted with ObjectName.quote when they hold special characters; the display name is left
 * out when the object has none). A pattern for a type alone is WebSphere:_Websphere_Config_Data_Type=Node,*
 */
public class ConfigServiceHelper {
    public static final String DOMAIN = "WebSphere";
    public static final String ID_KEY = "_Websphere_Config_Data_Id";
    public static final String TYPE_KEY = "_Websphere_Config_Data_Type";
    public static final String DISPLAY_NAME_KEY = "_Websphere_Config_Data_Display_Name";
    /** The document every object is in (the href is DOCUMENT#id). */
    static final String DOCUMENT = "cell.xml";

    protected ConfigServiceHelper() {
    }

    /** The object with this id, or a pattern for every object of the type when the id is null. */
    public static ObjectName createObjectName(ConfigDataId id, String type) {
        return createObjectName(id, type, null);
    }

    /** Like createObjectName(id, type), with a display name. */
    public static ObjectName createObjectName(ConfigDataId id, String type, String displayName) {
        if (id == null) {
            StringBuilder sb = new StringBuilder(DOMAIN).append(':');
            if (type != null) {
                sb.append(TYPE_KEY).append('=').append(quoteIfNeeded(type)).append(',');
            }
            if (displayName != null) {
                sb.append(DISPLAY_NAME_KEY).append('=').append(quoteIfNeeded(displayName)).append(',');
            }
            sb.append('*');
            return parse(sb.toString());
        }
        return make(id.toString(), type != null ? type : typeOf(id), displayName);
    }

    /** The object with this id. */
    public static ObjectName createObjectName(ConfigDataId id) {
        if (id == null) {
            return createObjectName(null, null, null);
        }
        return make(id.toString(), typeOf(id), id.displayNameHint());
    }

    /**
     * The object an AttributeList describes, from its _Websphere_Config_Data_Id (a ConfigDataId, a
     * String or an ObjectName), _Websphere_Config_Data_Type and name entries.
     */
    public static ObjectName createObjectName(AttributeList attributes) {
        Object id = getAttributeValue(attributes, ID_KEY);
        Object type = getAttributeValue(attributes, TYPE_KEY);
        Object name = getAttributeValue(attributes, "name");
        String typeName = type instanceof String ? (String) type : null;
        String displayName = name instanceof String ? (String) name : null;
        if (id instanceof ObjectName) {
            return (ObjectName) id;
        }
        if (id instanceof ConfigDataId) {
            ConfigDataId cdi = (ConfigDataId) id;
            return make(cdi.toString(), typeName != null ? typeName : typeOf(cdi), displayName);
        }
        if (id instanceof String) {
            ConfigDataId cdi = ConfigDataId.parse((String) id, typeName, displayName);
            return make(cdi.toString(), typeName != null ? typeName : typeOf(cdi), displayName);
        }
        return createObjectName(null, typeName, null);
    }

    /** The value of the first attribute with this name, or null if there is none. */
    public static Object getAttributeValue(AttributeList attributes, String name) {
        if (attributes == null) {
            return null;
        }
        for (Iterator<Object> it = attributes.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof Attribute && ((Attribute) o).getName().equals(name)) {
                return ((Attribute) o).getValue();
            }
        }
        return null;
    }

    /** Replaces the value of the attribute with this name, or adds the attribute. */
    public static void setAttributeValue(AttributeList attributes, String name, Object value) {
        for (int i = 0; i < attributes.size(); i++) {
            Object o = attributes.get(i);
            if (o instanceof Attribute && ((Attribute) o).getName().equals(name)) {
                attributes.set(i, new Attribute(name, value));
                return;
            }
        }
        attributes.add(new Attribute(name, value));
    }

    /** The id an ObjectName carries, or null if it carries none. */
    public static ConfigDataId getConfigDataId(ObjectName objectName) {
        String id = value(objectName, ID_KEY);
        if (id == null) {
            return null;
        }
        return ConfigDataId.parse(id, value(objectName, TYPE_KEY), value(objectName, DISPLAY_NAME_KEY));
    }

    /** The configuration type an ObjectName names (Server, DataSource...). */
    public static String getConfigDataType(ObjectName objectName) {
        String type = value(objectName, TYPE_KEY);
        if (type == null) {
            ConfigDataId id = getConfigDataId(objectName);
            if (id != null) {
                type = typeOf(id);
            }
        }
        return type;
    }

    /** The display name an ObjectName carries: the object's name, or a template's display name; null if none. */
    public static String getDisplayName(ObjectName objectName) {
        return value(objectName, DISPLAY_NAME_KEY);
    }

    // ---- used by the service ----

    static ObjectName make(String id, String type, String displayName) {
        StringBuilder sb = new StringBuilder(DOMAIN).append(':');
        sb.append(ID_KEY).append('=').append(quoteIfNeeded(id));
        if (type != null) {
            sb.append(',').append(TYPE_KEY).append('=').append(quoteIfNeeded(type));
        }
        if (displayName != null) {
            sb.append(',').append(DISPLAY_NAME_KEY).append('=').append(quoteIfNeeded(displayName));
        }
        return parse(sb.toString());
    }

    /** The id in the cell file of the object an ObjectName names, or null. */
    static String objectId(ObjectName objectName) {
        ConfigDataId id = getConfigDataId(objectName);
        return id == null ? null : id.objectId();
    }

    /** The type part of an id such as Server_3 (used when nothing better is known). */
    static String typeOfId(String objectId) {
        int us = objectId.lastIndexOf('_');
        return us > 0 ? objectId.substring(0, us) : null;
    }

    private static String typeOf(ConfigDataId id) {
        return id.typeHint() != null ? id.typeHint() : typeOfId(id.objectId());
    }

    private static String value(ObjectName objectName, String key) {
        if (objectName == null) {
            return null;
        }
        String v = objectName.getKeyProperty(key);
        if (v != null && v.length() > 1 && v.charAt(0) == '"') {
            v = ObjectName.unquote(v);
        }
        return v;
    }

    private static String quoteIfNeeded(String v) {
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == ',' || c == '=' || c == ':' || c == '"' || c == '*' || c == '?' || c == '\n' || c == '\\') {
                return ObjectName.quote(v);
            }
        }
        return v;
    }

    private static ObjectName parse(String s) {
        try {
            return new ObjectName(s);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Cannot make an ObjectName of " + s + ": " + e.getMessage(), e);
        }
    }
}
