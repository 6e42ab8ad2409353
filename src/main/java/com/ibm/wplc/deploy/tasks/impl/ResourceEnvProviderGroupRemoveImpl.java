/*
 * Deletes every resource environment provider whose name starts with a given prefix at one
 * configuration scope, which is chosen by a keyword property. All providers at the scope are
 * resolved in one session, the matches are deleted, and the session is saved once. The session is
 * always discarded at the end, and any failure is rethrown as a BuildException.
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

public class ResourceEnvProviderGroupRemoveImpl extends AbstractAdminBeanImpl
{
  @Override
  public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties)
  {
    String cell = beanProperties.getProperty("cell");
    String node = beanProperties.getProperty("node");
    String server = beanProperties.getProperty("server");
    String serverCluster = beanProperties.getProperty("serverCluster");
    String sourceScopeStr = beanProperties.getProperty("sourcescope");
    String modifyGroupName = beanProperties.getProperty("modifypattern");
    String entityName = null;

    Session src = new Session();
    ConfigService configService = null;
    try {
      String sourceScope = null;
      // The keyword is compared ignoring case, and any value that is not cell, cluster or node
      // gives the cell/node/server scope.
      if (sourceScopeStr.equalsIgnoreCase("cell")) {
        sourceScope = getScope(cell, "", "");
      } else if (sourceScopeStr.equalsIgnoreCase("cluster")) {
        sourceScope = getScopeServerClusterWithCell(cell, serverCluster);
      } else if (sourceScopeStr.equalsIgnoreCase("node")) {
        sourceScope = getScope(cell, node, "");
      } else if (sourceScopeStr.equalsIgnoreCase("server")) {
        sourceScope = getScope(cell, node, server);
      } else {
        sourceScope = getScope(cell, node, server);
      }

      ObjectName[] sourceRelatedEntries = null;

      configService = connectionHelper.getConfigServiceProxy();

      sourceRelatedEntries = configService.resolve(src, sourceScope + ":ResourceEnvironmentProvider=");
      // This message prints only when the scope has no providers at all. If providers exist but
      // none match the prefix, nothing prints and the unchanged session is still saved.
      if (sourceRelatedEntries.length < 1) {
        System.out.println(
          "No Resource Environment Providers matching " + modifyGroupName + " found at scope " + sourceScope);
      }
      else
      {
        for (int i = 0; i < sourceRelatedEntries.length; i++) {
          entityName = (String)configService.getAttribute(src, sourceRelatedEntries[i], "name");
          // The match is a case-sensitive prefix test, so an empty pattern deletes every provider
          // at the scope.
          if (entityName.startsWith(modifyGroupName)) {
            configService.deleteConfigData(src, sourceRelatedEntries[i]);
          }
        }

        // Because there is a single save after the loop, a failure partway through leaves none of
        // the deletions saved; the unsaved session is then discarded.
        configService.save(src, false);
      }
    } catch (Exception e) {
      System.out.println(
        "Resource Environment Provider - " + entityName + "- remove fail.");
      e.printStackTrace();
      // entityName is the last provider name read before the failure.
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
