/*
 * Creates or updates a Referenceable, a factory class name and class name pair, under a named
 * resource environment provider at the cell/node/server scope. The provider is found by name among
 * those beneath the scope object. Among its referenceables, one with the same factory class name
 * has its attributes overwritten; if none matches, a new one is added. One session is saved once
 * and always discarded afterwards.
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

public class ResourceReferenceableCreateImpl extends AbstractAdminBeanImpl
{
  @Override
  public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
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

      // Element zero of the resolved scope is the root object; queryConfigObjects then lists the
      // ResourceEnvironmentProvider objects beneath it. An empty scope resolution fails here and
      // ends in a BuildException.
      ObjectName[] queryResult = configService.queryConfigObjects(src, configService.resolve(src, getScope(cell, node, server))[0], ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider"), null);

      ObjectName path = null;
      for (int i = 0; i < queryResult.length; i++) {
        String resourceEnvProviderName = (String)configService.getAttribute(src, queryResult[i], "name");
        // When several providers share the name, the last one in the query result is used.
        if (resourceEnvProviderName.equals(name)) {
          path = queryResult[i];
        }

      }

      // When no provider has the given name, nothing is created or saved, and the session is still
      // discarded.
      if (path == null) {
        System.out.println("No Resource Environment Provider with factory class name: " + factoryClassname + " exists.");
      }
      else
      {
        boolean existingFactoryClass = false;

        // The same attribute list serves both the update and the creation, so either way both
        // class names end up as given.
        AttributeList newAtts = new AttributeList();

        newAtts.add(new Attribute("classname", classname));
        newAtts.add(new Attribute("factoryClassname", factoryClassname));

        // This resolves the Referenceable objects held by the provider; an empty result falls
        // through to creation below.
        ObjectName[] resolvedId = configService.resolve(src, path, "Referenceable=");

        if (resolvedId.length <= 0) {
          System.out.println("Referenceable " + factoryClassname + " does not exist... creating");
        }
        else {
          for (int i = 0; i < resolvedId.length; i++) {
            String f = (String)configService.getAttribute(src, resolvedId[i], "factoryClassname");

            // A match needs only the factory class name to be equal, so the class name is updated
            // in place.
            if (f.equals(factoryClassname)) {
              // Every referenceable with a matching factory class name is updated, so any
              // duplicates all receive the same class name.
              configService.setAttributes(src, resolvedId[i], newAtts);

              existingFactoryClass = true;
              System.out.println("(Resource ENV Provider) Reference factory class name" + factoryClassname + " modify success.");
            }

          }

        }

        // A new Referenceable is created only when no existing one matches the factory class name.
        if (!existingFactoryClass) {
          configService.createConfigData(src, path, "referenceables", "Referenceable", newAtts);
          System.out.println("(Resource ENV Provider) Referenceable factory class name " + factoryClassname + " create success.");
        }

        // A single save commits either the updates or the one new referenceable.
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
