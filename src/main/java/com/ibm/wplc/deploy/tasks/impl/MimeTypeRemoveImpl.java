/*
 * Deletes every MimeEntry of the given type under a virtual host at a cell/node/server scope. The
 * virtual host name is resolved first. If nothing resolves, a message is printed and nothing is
 * saved; otherwise all matching entries are deleted and the session is saved. The session is
 * discarded in finally after either path or a failure, and a failure becomes a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class MimeTypeRemoveImpl extends AbstractAdminBeanImpl {

  public void execute(ConnectionHelper conn, BeanProperties props) {
    /* params: cell,node,server,virtualHostName,type
     */
    
    String cell = props.getProperty("cell");
    String node = props.getProperty("node");
    String server = props.getProperty("server");
    String virtualHostName = props.getProperty("virtualHostName");
    String type = props.getProperty("type");
    
    ConfigService cs = null;
    Session session = new Session();
    
    try {
      String scope = getScope(cell,node,server);
      cs = conn.getConfigServiceProxy();
      
      ObjectName[] vhosts = cs.resolve(session, scope + ":VirtualHost=" + virtualHostName);
      // resolve returned an empty array, so there is no host to index.
      if (vhosts.length <= 0) {
        System.out.println("Nothing found at this scope... exiting");
      } else {
        
        // The same path is resolved again, and its first element is the host used.
        ObjectName vhost = (cs.resolve(session, scope + ":VirtualHost=" + virtualHostName))[0];
        //now check to see if an entry with matching type exists
        ObjectName[] entries = cs.queryConfigObjects(session, vhost, ConfigServiceHelper.createObjectName(null,"MimeEntry"), null);
        // Every entry whose type matches is deleted, not just the first.
        for (int i = 0; i < entries.length; i++) {
          String typeEntry = (String)cs.getAttribute(session, entries[i], "type");
          if (typeEntry.equals(type)) 
          {
            System.out.println("MimeEntry with type: " + type + " remove success.");
            cs.deleteConfigData(session, entries[i]);
          }
        }
        // Saved even when no entry matched, which leaves the configuration unchanged.
        cs.save(session, false);
      }
      
    } catch (Exception e) {
      System.out.println("MimeEntry " + type + " create fail.");
      e.printStackTrace();
      throw new BuildException(e);
    } finally {
      try {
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
