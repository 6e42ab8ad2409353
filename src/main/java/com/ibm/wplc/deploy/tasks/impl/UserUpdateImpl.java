/*
 * Updates an existing user through the updateUser command. uniqueName identifies the user, and the
 * allowed attributes go onto the command through the inherited processParams. The config session
 * is saved only if the command succeeds and is discarded in the finally block, and any failure
 * surfaces as "Update user failed." with the cause attached.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class UserUpdateImpl extends BaseSecurityModify
{
  public void execute(ConnectionHelper connectionHelp, BeanProperties properties)
  {
    Session session = new Session();
    ConfigService configService = null;
    try
    {
      // Used only in messages; the command reads uniqueName from the properties itself.
      String uid = properties.getProperty("uniqueName");

      configService = connectionHelp.getConfigServiceProxy();
      // No existence check is made first; an unknown user shows up as a failed command result and
      // a false return.
      boolean output = runUpdateCommand(session, properties, connectionHelp);

      if (!output) {
        // Thrown inside the try block, so it reaches the caller wrapped as "Update user failed.".
        throw new BuildException("User " + uid + " could not be updated."); }
      // The save happens only after a successful update, so a failed command commits nothing.
      configService.save(session, true);
      System.out.println("User " + uid + " was updated successfully.");
    } catch (Exception e) {
      e.printStackTrace();
      throw new BuildException("Update user failed.", e);
    }
    finally
    {
      try
      {
        if (configService != null)
          configService.discard(session);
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

  /**
   * Returns true when the command result is successful, and false after printing the result's
   * exception; framework and connector errors are thrown.
   */
  private boolean runUpdateCommand(Session configSession, BeanProperties properties, ConnectionHelper connectionHelp)
    throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException
  {
    CommandMgr mgr = CommandMgr.getClientCommandMgr(connectionHelp.getAdminClient());
    AdminCommand updateUserCmd = mgr.createCommand("updateUser");
    updateUserCmd.setConfigSession(configSession);
    updateUserCmd.setLocale(Locale.getDefault());

    // uniqueName is set directly rather than from an attribute element, because it selects the
    // user to update.
    updateUserCmd.setParameter("uniqueName", properties.getProperty("uniqueName"));

    // Only these names pass from attribute elements to the command, each tagged with its type
    // string.
    Map paramList = new HashMap();
    paramList.put("uid", "string");
    paramList.put("password", "string");
    paramList.put("confirmPassword", "string");
    paramList.put("cn", "string");
    paramList.put("sn", "string");
    paramList.put("mail", "string");

    processParams(updateUserCmd, properties, paramList);

    updateUserCmd.execute();

    CommandResult result = updateUserCmd.getCommandResult();
    // Prints the raw command result whether or not the command succeeded.
    System.out.println("Result: " + updateUserCmd.getResult());
    if (result.isSuccessful()) {
      return true;
    }
    result.getException().printStackTrace();
    return false;
  }
}
