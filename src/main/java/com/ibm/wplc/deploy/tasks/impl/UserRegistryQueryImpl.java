/*
 * Finds the type of the cell's active user registry and stores it through setProperty as
 * active.ur.type. execute resolves the Security config object for the cell scope and passes the
 * first match to doWorkLocal. doWorkLocal reads the activeUserRegistry attribute, which it treats
 * as an ObjectName, and takes its config data type. The session is saved and then discarded in the
 * finally block, and any failure becomes a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class UserRegistryQueryImpl extends AbstractAdminBeanImpl
{
  private static final String ACTIVE_USER_REGISTRY_ATTRIBUTE_STRING = "activeUserRegistry";

  public void execute(ConnectionHelper connectionHelp, BeanProperties properties)
  {
    Session session = new Session();
    ConfigService configser = null;
    try
    {
      String cell = properties.getProperty("cell");
      // Only the cell comes from the properties; node and name are given to getScope as empty
      // strings.
      String name = ""; String node = "";
      configser = connectionHelp.getConfigServiceProxy();
      ArrayList results = null;

      String scope = getScope(cell, node, name);
      // The scope plus ":Security=" is a containment path naming the Security object under that
      // scope.
      ObjectName[] securityArray = configser.resolve(session, scope + ":Security=");

      // Only the first match is used; an empty result throws ArrayIndexOutOfBoundsException, which
      // is wrapped in a BuildException.
      ObjectName securityName = securityArray[0];

      doWorkLocal(connectionHelp, properties, securityName, configser, results, session);

      configser.save(session, false);
    } catch (Exception e) {
      e.printStackTrace();
      // The original exception becomes the cause of the BuildException the caller sees.
      throw new BuildException(e);
    } finally {
      try {
        if (configser != null)
          configser.discard(session);
      } catch (ConfigServiceException e) {
        e.printStackTrace();
        throw new BuildException(e);
      } catch (ConnectorException e) {
        e.printStackTrace();
        throw new BuildException(e);
      }
    }
  }

  private void doWorkLocal(ConnectionHelper connectionHelp, BeanProperties properties, ObjectName securityConfig, ConfigService configser, ArrayList newObjList, Session session)
  {
    try
    {
      // The value is cast to ObjectName below; any other type throws ClassCastException, which is
      // not caught here but is wrapped by execute.
      Object id = configser.getAttribute(session, securityConfig, "activeUserRegistry");

      // getConfigDataType returns the config type name of the registry object that the ObjectName
      // refers to.
      String id_type = ConfigServiceHelper.getConfigDataType((ObjectName)id);

      setProperty("active.ur.type", id_type);
    }
    catch (ConfigServiceException e) {
      e.printStackTrace();
      throw new BuildException(e);
    } catch (ConnectorException e) {
      e.printStackTrace();
      throw new BuildException(e);
    }
  }
}
