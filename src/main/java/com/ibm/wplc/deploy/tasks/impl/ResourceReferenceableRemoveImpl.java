/*
 * Removes Referenceables from a named resource environment provider at the cell/node/server scope
 * when both the factory class name and the class name equal the given values. The provider is
 * looked up by name beneath the scope object, and the last match wins. Matching referenceables are
 * deleted in one session, which is saved once and always discarded; any failure is rethrown as a
 * BuildException.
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

public class ResourceReferenceableRemoveImpl extends AbstractAdminBeanImpl
{
  public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties)
  {
    String cell = beanProperties.getProperty("cell");
    String node = beanProperties.getProperty("node");
    String server = beanProperties.getProperty("server");
    String name = beanProperties.getProperty("providerName");
    String factoryClassname = beanProperties.getProperty("referenceable.FactoryClass");
    String classname = beanProperties.getProperty("referenceable.Class");

    Session src = new Session();
    ConfigService configService = null;
    try
    {
      configService = connectionHelper.getConfigServiceProxy();

      // Element zero of the resolved scope must exist; the query then lists every
      // ResourceEnvironmentProvider beneath it.
      ObjectName[] queryResult = configService.queryConfigObjects(src, configService.resolve(src, getScope(cell, node, server))[0], ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider"), null);

      ObjectName path = null;
      for (int i = 0; i < queryResult.length; i++) {
        String resourceEnvProviderName = (String)configService.getAttribute(src, queryResult[i], "name");
        if (resourceEnvProviderName.equals(name)) {
          path = queryResult[i];
        }

      }

      // When no provider has the given name, nothing is deleted or saved.
      if (path == null) {
        System.out.println("No Resource Environment Provider with factory class name: " + factoryClassname + " exists.");
      }
      else
      {
        AttributeList newAtts = new AttributeList();

        newAtts.add(new Attribute("classname", classname));
        newAtts.add(new Attribute("factoryClassname", factoryClassname));

        ObjectName[] resolvedId = configService.resolve(src, path, "Referenceable=");

        // When the provider has no referenceables, only a message prints, and the unchanged
        // session is still saved below.
        if (resolvedId.length <= 0) {
          System.out.println("Referenceable " + factoryClassname + " does not exist... creating");
        }
        else {
          for (int i = 0; i < resolvedId.length; i++) {
            String f = (String)configService.getAttribute(src, resolvedId[i], "factoryClassname");

            String c = (String)configService.getAttribute(src, resolvedId[i], "classname");

            // Both names must match exactly, so a referenceable with the same factory class but a
            // different class name is kept. Every referenceable that matches both names is
            // deleted.
            if ((f.equals(factoryClassname)) && (c.equals(classname))) {
              System.out.println("(Resource ENV Provider) Referenceable with factory class name " + factoryClassname + " remove success.");
              configService.deleteConfigData(src, resolvedId[i]);
            }

          }

        }

        // The save runs once after the loop, even when nothing was deleted.
        configService.save(src, false);
      }
    }
    catch (Exception e) {
      System.out.println("(Resource ENV Provider) Referenceable factory class name " + factoryClassname + " create fail.");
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
