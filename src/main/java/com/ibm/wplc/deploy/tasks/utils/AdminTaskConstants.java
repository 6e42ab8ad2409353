/*
 * Holds the fixed string names that task code uses to read build-script input: lowercase attribute
 * names, one element name and a few uppercase literal values. Being compile-time constants, they
 * are inlined into calling classes, so changing a value here needs those callers recompiled. Each
 * string must match what scripts write exactly, since matching is by string.
 */
package com.ibm.wplc.deploy.tasks.utils;

/**
 * This class contains the ANT task property names as they are used
 * in the ANT jellytags and corresponding Java code.
 */

public class AdminTaskConstants
{
    public static final String APPNAME_ATTR = "appname";
    public static final String CATEGORY_ATTR = "category";
    public static final String CELL_ATTR = "cell";
    public static final String CLASSLOADERMODE_ATTR = "classloadermode";
    public static final String CLUSTER_ATTR = "cluster";
    public static final String CONNTYPE_ATTR = "conntype";
    public static final String CONTEXTROOT_ATTR = "contextroot";
    public static final String DESCRIPTION_ATTR = "description";
    public static final String EARFILE_ATTR = "earfile";
    public static final String ENGINEINSTALLLOCATION_ATTR = "engineinstalllocation";
    public static final String JNDINAME_ATTR = "jndiname";
    public static final String KEY_ATTR = "key";
    public static final String LANG_ATTR = "lang";
    public static final String PATH_ATTR = "path";
    public static final String PROTOCOL_ATTR = "protocol";
    public static final String NAME_ATTR = "name";
    public static final String NODE_ATTR = "node";
    public static final String PROPERTIES_ATTR = "properties";
    public static final String SERVER_ATTR = "server";
    public static final String SPECIFICATION_ATTR = "specification";
    public static final String STREAMHANDLERCLASSNAME_ATTR = "streamhandlerclassname";
    public static final String STARTINGWEIGHT_ATTR = "startingweight";
    public static final String SCRIPT_ATTR = "script";
    public static final String URLPROVIDERNAME_ATTR = "urlprovidername";
    /**
     * CompoundValue.toTable writes this into row 0 of the table it builds, so each of its values
     * is read back under the key "value".
     */
    public static final String VALUE_ATTR = "value";
    public static final String WASPASSWORD_ATTR = "waspassword";
    public static final String WASUSER_ATTR = "wasuser";
    public static final String CLASSPATH_ATTR = "classpath";
    /**
     * Names a nested element rather than an attribute, unlike the constants above.
     */
    public static final String OPTIONS_ELEMENT = "options";
    /**
     * These four are uppercase literal values compared against attribute input, not attribute
     * names themselves.
     */
    public static final String NONE = "NONE";
    public static final String SOAP = "SOAP";
    public static final String PARENT_FIRST = "PARENT_FIRST";
    public static final String PARENT_LAST = "PARENT_LAST";
}
