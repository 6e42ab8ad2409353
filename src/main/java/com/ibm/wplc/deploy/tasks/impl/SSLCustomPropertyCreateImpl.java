/*
 * Creates or updates a custom property on the secure socket layer settings of an SSL configuration
 * chosen by alias. The Security object at the scope is resolved, the SSLConfig objects beneath it
 * are queried, and one is matched by alias. The properties under its first SecureSocketLayer are
 * then checked by name: a matching one is overwritten, and if none matches a new one is added. One
 * session is saved once and always discarded, and any failure becomes a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class SSLCustomPropertyCreateImpl extends AbstractAdminBeanImpl
{
  @Override
  public void execute(ConnectionHelper connHelper, BeanProperties beanProp) {
    String cell = beanProp.getProperty("cell");
    String node = beanProp.getProperty("node");
    String server = beanProp.getProperty("server");
    String propertyName = beanProp.getProperty("name");
    String propertyValue = beanProp.getProperty("value");
    String sslPropertyDescr = beanProp.getProperty("description");
    String sslConfigAlias = beanProp.getProperty("alias");

    Session src = new Session();
    ConfigService configService = null;
    try
    {
      configService = connHelper.getConfigServiceProxy();

      // Appending ":Security=" resolves the Security object at the scope, and element zero is
      // searched for SSLConfig objects. If nothing resolves, the index fails and the catch block
      // reports the failure.
      ObjectName[] queryResult = configService.queryConfigObjects(src, configService.resolve(src, getScope(cell, node, server) + ":Security=")[0], ConfigServiceHelper.createObjectName(null, "SSLConfig"), null);

      ObjectName path = null;
      for (int i = 0; i < queryResult.length; i++) {
        // Every alias is printed as it is scanned, and when several configs share the alias, the
        // last one wins.
        String alias = (String)configService.getAttribute(src, queryResult[i], "alias");

        System.out.println("alias: " + alias);
        if (alias.equals(sslConfigAlias)) {
          path = queryResult[i];
        }

      }

      if (path == null) {
        System.out.println("No SSLConfig data with alias: " + sslConfigAlias + " exists.");
      }
      else
      {
        // Only the first SecureSocketLayer of the matched config receives the property; an empty
        // result makes connector[0] fail.
        ObjectName[] connector = configService.resolve(src, path, "SecureSocketLayer=");

        // This lists every Property object beneath that layer, so that an existing property with
        // the same name can be found.
        ObjectName[] property = configService.queryConfigObjects(src, connector[0], ConfigServiceHelper.createObjectName(null, "Property"), null);

        AttributeList newAtts = new AttributeList();

        newAtts.add(new Attribute("name", propertyName));
        newAtts.add(new Attribute("value", propertyValue));
        newAtts.add(new Attribute("description", sslPropertyDescr));

        boolean isCreated = false;

        for (int i = 0; i < property.length; i++) {
          String name = (String)configService.getAttribute(src, property[i], "name");

          // The name match is exact, and every same-named property is overwritten with the given
          // name, value and description.
          if (name.equals(propertyName)) {
            configService.setAttributes(src, property[i], newAtts);

            isCreated = true;
            System.out.println("Custom SSL property " + propertyName + " modify success.");
          }

        }

        // A new property is added under the layer's "properties" attribute only when no existing
        // one had the name.
        if (isCreated == false) {
          configService.createConfigData(src, connector[0], "properties", "Property", newAtts);
          System.out.println("Custom SSL property " + propertyName + " create success.");
        }

        // A single save commits either the updates or the creation.
        configService.save(src, false);
      }
    }
    catch (Exception e) {
      System.out.println("Custom SSL property " + propertyName + " create fail.");
      e.printStackTrace();
      throw new BuildException(e);
    } finally {
      try {
        if (configService != null) {
          configService.discard(src);
        }
      } catch (ConfigServiceException e) {
        e.printStackTrace();
        throw new BuildException(e);
      } catch (ConnectorException e) {
        e.printStackTrace();
        throw new BuildException(e);
      }
    }
  }
}
