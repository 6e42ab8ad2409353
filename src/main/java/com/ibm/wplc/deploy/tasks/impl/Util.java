/*
 * Holds shared property-name constants and reads attribute elements into a plain name-to-value
 * map. getProperties walks each "attribute" element, takes its name and value keys, and puts them
 * into a HashMap. Unlike the command tasks, it applies no allowed list, so every attribute is
 * kept.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.wplc.deploy.tasks.utils.BeanProperties;

import java.util.HashMap;
import java.util.Map;

public class Util
{
  public static final String BASE_DN = "baseDN";
  public static final String BIND_DN = "bindDN";
  public static final String BIND_PASSWORD = "bindPassword";
  /**
   * A regex for String.split that also strips whitespace around commas: "a , b" splits to ["a",
   * "b"].
   */
  public static final String COMMA_SEPARATOR_PATTERN = "\\s*,\\s*";
  public static final String ENABLE_DN_LOGIN = "enableDNlogin";
  public static final String LDAP_HOST = "host";
  public static final String LDAP_ID = "id";
  public static final String LDAP_PORT = "port";
  public static final String REALM_NAME = "name";
  public static final String PERSON_ACCOUNT_PARENT = "personAccountParent";
  public static final String GROUP_PARENT = "groupParent";
  public static final String ORG_CONTAINER_PARENT = "orgContainerParent";
  public static final String SEARCH_BASE = "searchBase";
  private static final String ATTRIBUTE = "attribute";
  private static final String NAME = "name";
  private static final String VALUE = "value";

  /**
   * Returns one entry per attribute element. A missing name gives key "", a missing value gives
   * "", and a repeated name keeps the value of the last element.
   */
  public static Map<String, String> getProperties(BeanProperties properties)
  {
    Map attrs = new HashMap();

    BeanProperties.PropertyIterator attrItor = properties.getPropertyIterator("attribute");
    while (attrItor.hasMoreElements()) {
      String name = ""; String value = "";
      int loadCnt = 0;
      BeanProperties.KeyIterator keyItor = attrItor.getKeyIterator();
      // Stops once both name and value have been read; other keys are skipped.
      while (keyItor.hasMoreElements()) {
        String key = keyItor.getKey();
        if (key.equals("name"))
        {
          name = keyItor.getValue();
          loadCnt++;
        }
        else if (key.equals("value"))
        {
          value = keyItor.getValue();
          loadCnt++;
        }
        if (loadCnt == 2) {
          break;
        }
        keyItor.next();
      }
      int i;
      // For example, elements (name=host, value=h1) and (name=host, value=h2) leave {host=h2}.
      attrs.put(name, value);
      attrItor.next();
    }
    return (attrs);
  }
}
