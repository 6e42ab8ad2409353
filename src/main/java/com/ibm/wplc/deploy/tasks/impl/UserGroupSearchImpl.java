/*
 * Searches WIM groups with the searchGroups command and publishes the matches under
 * searchGroupList. getGroup copies the allowed attributes onto the command through the inherited
 * processParams. If the cn it gets is a distinguished name, the value of its cn RDN is used
 * instead. execute prints each result row and stores the semicolon-joined names through
 * setProperty. A failed search returns null and leaves the property unset without failing the
 * task; the session is only discarded, never saved.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.tools.ant.BuildException;

public class UserGroupSearchImpl extends BaseSecurityModify
{
  public void execute(ConnectionHelper connectionHelp, BeanProperties properties)
  {
    Session configSession = new Session();
    ConfigService configService = null;
    try
    {
      // Needed only for the discard in finally; the search changes nothing.
      configService = connectionHelp.getConfigServiceProxy();
      StringBuffer groupList = new StringBuffer();
      // Null when searchGroups reports failure, in which case nothing is printed or stored.
      Collection output = getGroup(configSession, connectionHelp, properties);

      if (output != null)
      {
        Iterator iterator = output.iterator();
        while (iterator.hasNext())
        {
          ArrayList row = (ArrayList)iterator.next();

          Iterator itor = row.iterator();

          System.out.println("***** Groups *****");
          while (itor.hasNext()) {
            String group = (String)itor.next();
            System.out.println(group);
            if (groupList.length() > 0)
              groupList.append(";");
            // groupList outlives each row, so with several rows the property holds every group
            // seen so far, joined by ";".
            groupList.append(group);
          }
          System.out.println("***** End group list *****");
          setProperty("searchGroupList", groupList.toString());
          System.out.println("Group list written to parameter 'searchGroupList'");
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

  protected Collection getGroup(Session configSession, ConnectionHelper connectionHelp, BeanProperties properties)
    throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException
  {
    AdminCommand getGroupCmd = getCommandMgr(properties, connectionHelp).createCommand("searchGroups");
    getGroupCmd.setConfigSession(configSession);
    getGroupCmd.setLocale(Locale.getDefault());

    // Attribute names processParams may copy onto the command, mapped to their type strings.
    Map paramList = new HashMap();
    paramList.put("cn", "string");
    paramList.put("description", "string");
    paramList.put("timeLimit", "string");
    paramList.put("countLimit", "string");

    processParams(getGroupCmd, properties, paramList);

    // Reads back the cn that processParams set, if any.
    String cnValue = (String)getGroupCmd.getParameter("cn");
    if ((cnValue != null) && (!cnValue.equals(""))) {
      try {
        // LdapName throws InvalidNameException for text without an attribute=value form, such as
        // "admins".
        LdapName cnDN = new LdapName(cnValue);
        // getRdns lists RDNs from right to left. For example, "cn=admins,ou=groups,o=org" gives
        // [o=org, ou=groups, cn=admins], so cn becomes "admins".
        List rdns = cnDN.getRdns();
        for (int i = 0; i < rdns.size(); i++) {
          Rdn rdn = (Rdn)rdns.get(i);
          // The comparison ignores case, so "CN=" matches too; a DN with no cn RDN leaves the
          // parameter unchanged.
          if (rdn.getType().equalsIgnoreCase("cn")) {
            getGroupCmd.setParameter("cn", rdn.getValue());
            System.out.println("Searching for groups with cn " + rdn.getValue());
            break;
          }
        }
      } catch (InvalidNameException e) {
        // not a DN; search with the cn value as given
      }
    }
    // The cn parameter must be rewritten before this call for the reduced value to be the one
    // searched.
    getGroupCmd.execute();

    if (getGroupCmd.getCommandResult().isSuccessful())
    {
      return (Collection)getGroupCmd.getResult();
    }

    System.out.println("Search groups failed.");
    getGroupCmd.getCommandResult().getException().printStackTrace();
    return null;
  }
}
