/*
 * Adds one or more existing WIM groups to an administrative role through the mapGroupsToAdminRole
 * command. The groupids property is split on commas, and each id is checked with the inherited
 * userGroupExists. Ids that are not found are logged and left out, and the rest go to the command
 * as one array. An optional authorizationGroup attribute is also passed on. The config session is
 * saved only when the command succeeds and is discarded in the finally block.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;

public class UserGroupMapToAdminRoleImpl extends BaseSecurityModify
{
  /**
   * StringTokenizer treats each character of this string as a delimiter and does not trim tokens,
   * so "g1, g2" yields "g1" and " g2".
   */
  String GROUP_ID_DELIMITER = ",";

  public void execute(ConnectionHelper connectionHelp, BeanProperties properties)
  {
    Session configSession = new Session();
    ConfigService configService = null;
    try
    {
      configService = connectionHelp.getConfigServiceProxy();
      // configService is passed in because runCreateCommand needs it for each group existence
      // check.
      boolean output = runCreateCommand(configSession, properties, configService, connectionHelp);
      if (!output) {
        // This throw is inside the try block, so the caller sees it wrapped as "Map group
        // failed.".
        throw new BuildException("Group(s) " + properties.getProperty("groupids") + " could not be added to role " + properties.getProperty("roleName")); }
      configService.save(configSession, true);
    } catch (Exception e)
    {
      e.printStackTrace();
      throw new BuildException("Map group failed.", e);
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

  private boolean runCreateCommand(Session configSession, BeanProperties properties, ConfigService configService, ConnectionHelper connectionHelp)
    throws CommandNotFoundException, CommandException, ConnectorException, ConfigServiceException
  {
    CommandMgr mgr = CommandMgr.getClientCommandMgr(connectionHelp.getAdminClient());
    AdminCommand createGroupCmd = mgr.createCommand("mapGroupsToAdminRole");
    createGroupCmd.setConfigSession(configSession);
    createGroupCmd.setLocale(Locale.getDefault());

    createGroupCmd.setParameter("roleName", properties.getProperty("roleName"));
    String groupids = properties.getProperty("groupids");
    // StringTokenizer skips empty tokens, so "g1,,g2" gives two ids, not three.
    StringTokenizer groupNameTokens = new StringTokenizer(groupids, this.GROUP_ID_DELIMITER);
    // Sized to the token count as an upper bound; only the first groupIdIndex slots are filled.
    String[] groupIdList = new String[groupNameTokens.countTokens()];
    int groupIdIndex = 0;
    boolean exists = false;
    // Example: "g1,g2,g3" with g2 not found logs g2, leaves groupIdList as [g1, g3, null] and
    // groupIdIndex as 2, and the command gets [g1, g3].
    while (groupNameTokens.hasMoreTokens()) {
      String groupName = groupNameTokens.nextToken();
      exists = userGroupExists(configService, groupName, connectionHelp);
      if (!exists) {
        System.out.println("Group " + groupName + " was not found in the WIM Repository System"); continue;
      }
      groupIdList[groupIdIndex] = groupName;
      groupIdIndex++;
    }

    // only the groups that were found are passed on
    createGroupCmd.setParameter("groupids", Arrays.copyOf(groupIdList, groupIdIndex));

    // Only authorizationGroup may come from attribute elements; roleName and groupids are set
    // above.
    Map paramList = new HashMap();
    paramList.put("authorizationGroup", "string");

    // Each attribute's keys are scanned until name and value are both read; a name outside the map
    // is dropped.
    BeanProperties.PropertyIterator attrItor = properties.getPropertyIterator("attribute");
    while (attrItor.hasMoreElements()) {
      String paramName = "";
      String paramValue = "";
      int loadCnt = 0;
      BeanProperties.KeyIterator keyItor = attrItor.getKeyIterator();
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
      if (paramList.get(paramName) != null) {
        setParamNotNull(createGroupCmd, paramName, paramValue, (String)paramList.get(paramName));
      }
      attrItor.next();
    }

    // The command runs even when no group was found, in which case it gets an empty array.
    createGroupCmd.execute();

    CommandResult result = createGroupCmd.getCommandResult();
    System.out.println("Result: " + createGroupCmd.getResult());
    // A false result makes execute throw; nothing is saved.
    if (result.isSuccessful()) {
      return true;
    }
    result.getException().printStackTrace();
    return false;
  }
}
