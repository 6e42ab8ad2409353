/*
 * Deletes resource environment providers with an exact name from the scope built from cell, node
 * and server, using the getScope variant that also takes the connection helper. Matching providers
 * are deleted in one session, which is saved once and always discarded afterwards. Any failure is
 * rethrown as a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ResourceEnvProviderRemoveImpl extends AbstractAdminBeanImpl
{
  @Override
  public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties)
  {
    String cell = beanProperties.getProperty("cell");
    String node = beanProperties.getProperty("node");
    String server = beanProperties.getProperty("server");
    String name = beanProperties.getProperty("name");

    Session src = new Session();

    ConfigService configService = null;
    try {
      String searchScope = getScope(cell, node, server, connectionHelper);

      configService = connectionHelper.getConfigServiceProxy();

      // This resolves every provider directly at the scope; the "Scope not found" message prints
      // whenever that list is empty.
      ObjectName[] queryResult = configService.resolve(src, searchScope + ":ResourceEnvironmentProvider=");

      String resourceEnvProviderName = null;
      int i;
      if (queryResult.length > 0)
      {
        for (i = 0; i < queryResult.length; i++) {
          ObjectName targetId = queryResult[i];

          resourceEnvProviderName = (String)configService.getAttribute(src, targetId, "name");

          // The comparison is exact and case-sensitive, and every provider with that name is
          // deleted, not only the first. The success message prints before the delete call.
          if (resourceEnvProviderName.equals(name)) {
            System.out.println("Resource Environment Provider " + name + " remove success.");
            configService.deleteConfigData(src, targetId);
          }

        }

        // The session is saved even when no provider matched.
        configService.save(src, false);
      } else {
        System.out.println("Scope not found in WAS");
      }
    }
    catch (Exception e) {
      System.out.println("Resource Environment Provider" + name + " remove fail.");
      e.printStackTrace();
      throw new BuildException(e);
    } finally {
      try {
        if (configService != null)
          configService.discard(src);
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
