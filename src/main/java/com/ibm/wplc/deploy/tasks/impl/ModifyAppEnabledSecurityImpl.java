/*
 * Turns on application security by setting appEnabled to true on each Security config object found
 * under the first object the cell/node/server scope resolves to. The previous value is printed for
 * each one before it is overwritten. The session is saved once after the loop and discarded in
 * finally. Any failure is rethrown as a BuildException carrying the task's failure message.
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

public class ModifyAppEnabledSecurityImpl extends AbstractAdminBeanImpl {
    //Ant task to set App Secuirity  Property
    public void execute(ConnectionHelper conn, BeanProperties props) {
      
      Session session = new Session();
      ConfigService cs = null;
      try {
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        
        cs = conn.getConfigServiceProxy();
        String scope = getScope(cell,node,server);
        // An empty resolve result makes this index throw, which ends the task through the catch.
        ObjectName secObj = (cs.resolve(session, scope))[0];
        
        ObjectName[] secs = cs.queryConfigObjects(session, secObj, ConfigServiceHelper.createObjectName(null,"Security"), null);

        AttributeList mods = new AttributeList();
       
        // Always true, since the string parsed is the constant "true".
        boolean modVal= Boolean.valueOf("true").booleanValue();
        
        // One attribute list is built once and applied to every Security object in the loop.
        mods.add(new Attribute("appEnabled", new Boolean(modVal)));
        for (int i = 0; i < secs.length; i++) { //loop and modify if you want
        	Boolean prev = (Boolean)cs.getAttribute(session, secs[i], "appEnabled");
        	System.out.println("Old appEnabled value is "+prev);
        	cs.setAttributes(session, secs[i], mods);
        }
        
        // If no Security objects were found, the save runs with no changes.
        cs.save(session, false);

      } catch (Exception e) {
        System.out.println("Modify Global Security Task fail.");
        e.printStackTrace();
        throw new BuildException("Modify Global Security Task fail.", e);
      } finally {
        try {
          // If cs is still null because getting the proxy failed, the discard is skipped.
          if (cs != null)
            cs.discard(session);
        } catch (ConfigServiceException cse) {
          cse.printStackTrace();
          throw new BuildException(cse);
        } catch (ConnectorException ce) {
          ce.printStackTrace();
          throw new BuildException(ce);
        }
      }  
    }
  }
