/*
 * Updates the custom user registry under the security configuration at a cell/node/server scope.
 * The registry object is resolved and handed, with the connection and properties, to the inherited
 * doWork. The session is then saved and discarded in finally, and failures surface as a
 * BuildException with the task's message.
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

public class ModifyCURSecurityImpl extends BaseSecurityModify {

  @Override
  public void execute(ConnectionHelper conn, BeanProperties props) {
    
    Session session = new Session();
    ConfigService cs = null;
    
    try {
      String cell = props.getProperty("cell");
      String node = props.getProperty("node");
      String server = props.getProperty("server");
      
      cs = conn.getConfigServiceProxy();
      String scope = getScope(cell,node,server);
      // The path names the CustomUserRegistry inside Security; only the first match is used, and
      // an empty result throws into the catch.
      ObjectName custReg = (cs.resolve(session, scope + ":Security=:CustomUserRegistry="))[0];
      
      doWork(conn, props, custReg, cs, null);

      // Saved only after doWork returns without an exception.
      cs.save(session, false);

    } catch (Exception e) {
      System.out.println("Modify CUR Security Task fail.");
      e.printStackTrace();
      throw new BuildException("Modify CUR Security Task failed.", e);
    } finally {
      try {
        // This runs after save too. If the proxy lookup failed, cs is null and the discard is
        // skipped.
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
