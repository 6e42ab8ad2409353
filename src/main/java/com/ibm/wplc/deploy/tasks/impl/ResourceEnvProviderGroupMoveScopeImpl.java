/*
 * Moves WebSphere resource environment providers whose names start with a given prefix from one
 * configuration scope to another during an Ant build step. Scope keywords from the bean properties
 * become containment paths through the inherited getScope helpers. Each matching provider in the
 * source scope is recreated under the target scope along with its custom properties, then deleted
 * from the source. Two config sessions are used: src for reads and the delete, and dest for the
 * creations; both are saved after every handled provider and discarded in the finally block, and
 * any failure is rethrown as a BuildException.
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

public class ResourceEnvProviderGroupMoveScopeImpl extends AbstractAdminBeanImpl
{
  @Override
  public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
    String cell = beanProperties.getProperty("cell");
    String node = beanProperties.getProperty("node");
    String server = beanProperties.getProperty("server");
    String serverCluster = beanProperties.getProperty("serverCluster");
    String sourceScopeStr = beanProperties.getProperty("sourcescope");
    String targetScopeStr = beanProperties.getProperty("targetscope");
    String modifyGroupName = beanProperties.getProperty("modifypattern");
    String entityName = null;

    Session src = new Session();
    Session dest = new Session();
    ConfigService configService = null;
    try
    {
      String sourceScope = null;
      // Scope keywords are compared ignoring case, and an unrecognised value gives the same
      // cell/node/server scope as "server". A null sourcescope property throws a
      // NullPointerException, which the catch block turns into a BuildException.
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
      String targetScope = null;
      // The target keyword maps the same way as the source; for example "Cluster" builds its scope
      // from the cell and serverCluster properties.
      if (targetScopeStr.equalsIgnoreCase("cell")) {
        targetScope = getScope(cell, "", "");
      } else if (targetScopeStr.equalsIgnoreCase("cluster")) {
        targetScope = getScopeServerClusterWithCell(cell, serverCluster);
      } else if (targetScopeStr.equalsIgnoreCase("node")) {
        targetScope = getScope(cell, node, "");
      } else if (targetScopeStr.equalsIgnoreCase("server")) {
        targetScope = getScope(cell, node, server);
      } else {
        targetScope = getScope(cell, node, server);
      }

      ObjectName[] sourceRelatedEntries = null;
      ObjectName toDestinationConfigID = null;
      int i = 0;

      configService = connectionHelper.getConfigServiceProxy();

      // A path ending in "ResourceEnvironmentProvider=" with no name resolves every provider
      // directly at the source scope. When the result is empty the loop does nothing, and the
      // method finishes without saving.
      sourceRelatedEntries = configService.resolve(src, sourceScope + ":ResourceEnvironmentProvider=");

      // Taking element zero requires the target scope to resolve to at least one object; otherwise
      // an ArrayIndexOutOfBoundsException reaches the catch block.
      ObjectName targetScopeObject = configService.resolve(dest, targetScope)[0];

      for (i = 0; i < sourceRelatedEntries.length; i++) {
        entityName = (String)configService.getAttribute(src, sourceRelatedEntries[i], "name");
        // The prefix match is case-sensitive, and an empty modifypattern matches every provider at
        // the source scope.
        if (entityName.startsWith(modifyGroupName))
        {
          ObjectName currentSourceCVData = sourceRelatedEntries[i];
          ObjectName queryComponent = ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider");

          AttributeList queryAtts = new AttributeList();
          queryAtts.add(new Attribute("name", entityName));
          // A provider with the same name under the target scope makes this provider count as
          // already present, so no second copy is created there.
          ObjectName[] resolvedQuery = configService.resolve(dest, targetScope + ":ResourceEnvironmentProvider=" + entityName);
          boolean alreadyExists = false;
          if (resolvedQuery.length != 0) {
            System.out.println("ResourceEnvironmentProvide " + entityName + " already exists.");
            alreadyExists = true;
          }
          if (!alreadyExists)
          {
            // The new provider receives only the name from queryAtts; no other attributes of the
            // source provider are copied.
            toDestinationConfigID = configService.createConfigData(dest, targetScopeObject, "ResourceEnvironmentProvider", "ResourceEnvironmentProvider", queryAtts);

            configService.createConfigData(dest, toDestinationConfigID, "propertySet", "J2EEResourcePropertySet", new AttributeList());

            // The dest session is saved here, before any property is copied, so the new provider
            // and its empty property set are written even if copying properties fails later.
            configService.save(dest, false);

            // Only the first property set of the source provider is read; a provider with none
            // makes the index fail, and control passes to the catch block.
            ObjectName nextSourcePropertySet = configService.resolve(src, currentSourceCVData, "J2EEResourcePropertySet=")[0];

            ObjectName[] sourceResourcePropertyList = configService.queryConfigObjects(src, nextSourcePropertySet, ConfigServiceHelper.createObjectName(null, "J2EEResourceProperty"), null);

            // This list is replaced on each pass of the loop, so each new property is given only
            // its own attributes.
            AttributeList sourceResourcePropAttList = new AttributeList();

            for (int resourePropertyIndex = 0; resourePropertyIndex < sourceResourcePropertyList.length; resourePropertyIndex++) {
              String srcName = (String)configService.getAttribute(src, sourceResourcePropertyList[resourePropertyIndex], "name");

              String srcValue = (String)configService.getAttribute(src, sourceResourcePropertyList[resourePropertyIndex], "value");

              String srcDescription = (String)configService.getAttribute(src, sourceResourcePropertyList[resourePropertyIndex], "description");

              sourceResourcePropAttList = new AttributeList();
              sourceResourcePropAttList.add(new Attribute("name", srcName));
              sourceResourcePropAttList.add(new Attribute("value", srcValue));
              sourceResourcePropAttList.add(new Attribute("description", srcDescription));
              // Every copied property is marked not required, whatever the source property had.
              sourceResourcePropAttList.add(new Attribute("required", Boolean.valueOf("false")));
              // This resolves the property set created above under the new provider, and element
              // zero is the container for each copied property.
              ObjectName[] destinationPropertySet = configService.resolve(dest, toDestinationConfigID, "J2EEResourcePropertySet=");

              ObjectName destinationPropertyName = destinationPropertySet[0];

              ObjectName destinationResourcePropName = ConfigServiceHelper.createObjectName(null, "J2EEResourceProperty");

              configService.createConfigData(dest, destinationPropertyName, "resourceProperties", "J2EEResourceProperty", sourceResourcePropAttList);
            }
          }

          // The source provider is deleted whether it was copied or already existed at the target,
          // so in both cases only the target copy remains.
          configService.deleteConfigData(src, sourceRelatedEntries[i]);

          // Saving both sessions after each provider means that providers handled before a later
          // failure stay moved.
          configService.save(src, false);
          configService.save(dest, false);
        }
      }
    } catch (Exception e) {
      // entityName holds the last name read, or null if the failure happened before the first
      // provider was examined.
      System.out.println(
        "Resource Environment Provider - " + entityName + "- move fail.");
      e.printStackTrace();
      throw new BuildException(e);
    } finally {
      // Both sessions are always discarded; if getting the proxy failed, configService is still
      // null and both discards are skipped.
      try {
        if (configService != null)
          configService.discard(src);
        if (configService != null)
          configService.discard(dest);
      } catch (ConfigServiceException e) {
        e.printStackTrace();
        // An exception thrown here replaces any BuildException already being thrown from the catch
        // block.
        throw new BuildException(e);
      } catch (ConnectorException e) {
        e.printStackTrace();
        throw new BuildException(e);
      }
    }
  }
}
