/*
 * Creates a WIM group through the createGroup admin command, unless a group with the same cn
 * already exists. execute reads cn, checks for the group with the inherited userGroupExists, and
 * then does one of three things: logs the duplicate and continues, fails, or runs runCreateCommand
 * and saves. runCreateCommand attaches the command to the Session that execute created, so the
 * later save and the finally discard act on the changes that command made. Every failure reaches
 * the caller as a BuildException.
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

public class UserGroupCreateImpl extends BaseSecurityModify
{

  public void execute(ConnectionHelper connectionHelp, BeanProperties properties)
  {
    // One Session spans the command, the save and the discard, so all three act on the same
    // pending changes.
    Session session = new Session();
    ConfigService configService = null;
    try
    {
      String groupUniqueName = properties.getProperty("cn");

      configService = connectionHelp.getConfigServiceProxy();
      // The check runs before the command, so an existing group is detected without changing
      // anything.
      boolean exists = userGroupExists(configService, groupUniqueName, connectionHelp);

      if (exists)
      {
        // Boolean.valueOf gives true only for "true" in any letter case, and false for null or any
        // other text. For example, "TRUE" lets the task continue, while "yes" or a missing flag
        // makes a duplicate fail.
        if (!Boolean.valueOf(properties.getProperty("ignoreDuplicateIDs")))
          throw new BuildException("Group " + groupUniqueName + " already exists in the WIM Repository System");
        // The duplicate is tolerated here, so nothing is created and nothing is saved; the finally
        // block still discards the session.
        System.out.println("Group " + groupUniqueName + " already exists in the WIM Repository System. Continuing with next task."); } else if (!runCreateCommand(session, properties, connectionHelp))
      {
        throw new BuildException("Group " + groupUniqueName + " could not be created."); } else
      {
        // The save is reached only after createGroup reports success, so a failed command never
        // commits its partial changes.
        configService.save(session, true);
        System.out.println("Group " + groupUniqueName + " was created successfully.");
      }
    } catch (Exception e)
    {
      // This catch also takes the BuildExceptions thrown above, so a duplicate or create failure
      // reaches the caller as "Create group failed.", with the specific message as its cause.
      e.printStackTrace();
      throw new BuildException("Create group failed.", e);
    }
    finally
    {
      try
      {
        // Runs on every path, including after a save; if getConfigServiceProxy threw,
        // configService is still null and the discard is skipped.
        if (configService != null)
          configService.discard(session);
      }
      catch (ConfigServiceException e) {
        e.printStackTrace();
        // An exception thrown here replaces any exception already propagating from the try or
        // catch block.
        throw new BuildException(e);
      } catch (ConnectorException e) {
        e.printStackTrace();
        throw new BuildException(e);
      }
    }
  }

  /**
   * Returns true when the command result is successful, and false after printing the result's
   * exception; lookup, command and connector errors are thrown instead.
   */
  private boolean runCreateCommand(Session configSession, BeanProperties properties, ConnectionHelper connectionHelp)
    throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException
  {
    CommandMgr mgr = CommandMgr.getClientCommandMgr(connectionHelp.getAdminClient());
    AdminCommand createGroupCmd = mgr.createCommand("createGroup");
    createGroupCmd.setConfigSession(configSession);
    createGroupCmd.setLocale(Locale.getDefault());

    // cn is set directly and is not in the allowed map, so an attribute element named cn is
    // ignored.
    createGroupCmd.setParameter("cn", properties.getProperty("cn"));

    // Attribute names allowed onto the command, each mapped to the type string passed to
    // setParamNotNull.
    Map paramList = new HashMap();
    paramList.put("description", "string");
    paramList.put("parent", "string");
    paramList.put("memberUniqueName", "string");

    BeanProperties.PropertyIterator attrItor = properties.getPropertyIterator("attribute");
    while (attrItor.hasMoreElements()) {
      String paramName = "";
      String paramValue = "";
      int loadCnt = 0;
      BeanProperties.KeyIterator keyItor = attrItor.getKeyIterator();
      // Scans this attribute's keys until name and value have both been read; other keys are
      // skipped.
      while (keyItor.hasMoreElements()) {
        String key = keyItor.getKey();
        if (key.equals("name"))
        {
          paramName = keyItor.getValue();
          loadCnt++;
        }
        else if (key.equals("value"))
        {
          paramValue = keyItor.getValue();
          loadCnt++;
        }
        if (loadCnt == 2) {
          break;
        }
        keyItor.next();
      }
      int i;
      // For example, name=description and value=Sales gives setParamNotNull(cmd, "description",
      // "Sales", "string"), while a name such as "mail" matches nothing and is dropped.
      if (paramList.get(paramName) != null) {
        setParamNotNull(createGroupCmd, paramName, paramValue, (String)paramList.get(paramName));
      }
      attrItor.next();
    }
    createGroupCmd.execute();

    CommandResult result = createGroupCmd.getCommandResult();
    System.out.println("Result: " + createGroupCmd.getResult());
    // The result is read after execute; getResult is printed whether the command succeeded or not.
    if (result.isSuccessful()) {
      return true;
    }
    result.getException().printStackTrace();
    return false;
  }
}
