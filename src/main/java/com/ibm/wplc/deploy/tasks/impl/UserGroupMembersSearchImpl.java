/*
 * Looks up the members of the group named by uniqueName with the getMembersOfGroup command. The
 * members are printed and, as a semicolon-joined list, stored through the inherited setProperty
 * under groupMemberList. getGroupMembers returns null when the command fails; execute then prints
 * and stores nothing, and the task still completes. The config service is fetched only so that the
 * session can be discarded afterwards; nothing is saved.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class UserGroupMembersSearchImpl extends BaseSecurityModify
{
  public void execute(ConnectionHelper connectionHelp, BeanProperties properties)
  {
    Session configSession = new Session();
    ConfigService configService = null;
    try
    {
      // Obtained only for the discard in finally; this task makes no changes to save.
      configService = connectionHelp.getConfigServiceProxy();
      StringBuffer userList = new StringBuffer();
      // Null when the command reports failure; the failure has already been printed.
      Collection output = getGroupMembers(configSession, connectionHelp, properties);

      if (output != null)
      {
        Iterator iterator = output.iterator();
        while (iterator.hasNext())
        {
          // Each element is cast to an ArrayList of Strings; any other shape throws
          // ClassCastException, which is wrapped as "Search groups failed.".
          ArrayList row = (ArrayList)iterator.next();

          Iterator itor = row.iterator();

          System.out.println("***** Members of group " + properties.getProperty("uniqueName") + " *****");
          while (itor.hasNext()) {
            String member = (String)itor.next();
            System.out.println(member);
            // userList is declared outside the row loop, so it grows across rows, and the property
            // is rewritten after each row. For example, rows [a, b] and [c] store "a;b" and then
            // "a;b;c".
            if (userList.length() > 0)
              userList.append(";");
            userList.append(member);
          }
          System.out.println("***** End user list *****");
          setProperty("groupMemberList", userList.toString());
          System.out.println("User list written to parameter 'groupMemberList'");
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new BuildException("Search groups failed.", e);
    }
    finally
    {
      try
      {
        if (configService != null)
          configService.discard(configSession);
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
   * Builds the command on the given session, sets uniqueName from the properties, runs it, and
   * returns its result as a Collection, or null if it failed.
   */
  protected Collection getGroupMembers(Session configSession, ConnectionHelper connectionHelp, BeanProperties properties)
    throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException
  {
    AdminCommand getMembersGroupCmd = getCommandMgr(properties, connectionHelp).createCommand("getMembersOfGroup");
    getMembersGroupCmd.setConfigSession(configSession);
    getMembersGroupCmd.setLocale(Locale.getDefault());

    getMembersGroupCmd.setParameter("uniqueName", properties.getProperty("uniqueName"));

    getMembersGroupCmd.execute();

    // getResult is read only after a successful result; on failure the result's exception is
    // printed instead.
    if (getMembersGroupCmd.getCommandResult().isSuccessful())
    {
      return (Collection)getMembersGroupCmd.getResult();
    }

    System.out.println("Search group members failed.");
    getMembersGroupCmd.getCommandResult().getException().printStackTrace();
    return null;
  }
}
