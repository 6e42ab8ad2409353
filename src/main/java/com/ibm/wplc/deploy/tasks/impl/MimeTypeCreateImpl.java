/*
 * Ensures a MimeEntry with the given type exists under a virtual host at a cell/node/server scope,
 * then applies the extensions property to it. The virtual host is resolved and its MimeEntry
 * children are scanned for a matching type. When none matches, a new entry is created and saved,
 * and a reload follows. doWork then updates the chosen entry before a second save, and the session
 * is discarded in finally.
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

public class MimeTypeCreateImpl extends AbstractAdminBeanImpl {

  public void execute(ConnectionHelper conn, BeanProperties props) {
    /* params: cell,node,server,virtualHostName,type,extensions
     */
    
    String cell = props.getProperty("cell");
    String node = props.getProperty("node");
    String server = props.getProperty("server");
    String virtualHostName = props.getProperty("virtualHostName");
    String type = props.getProperty("type");
    
    ConfigService cs = null;
    // The session is created outside the try so that finally can discard it.
    Session session = new Session();
    
    try {
      String scope = getScope(cell,node,server);
      cs = conn.getConfigServiceProxy();
      
      // Only the first resolved virtual host is used; if none resolves, indexing throws and the
      // catch turns it into a BuildException.
      ObjectName vhost = (cs.resolve(session, scope + ":VirtualHost=" + virtualHostName))[0];
      //now check to see if an entry with matching type exists
      ObjectName[] entries = cs.queryConfigObjects(session, vhost, ConfigServiceHelper.createObjectName(null,"MimeEntry"), null);
      ObjectName myEntry = null;
      // The loop does not stop on a match, so if several entries share the type the last one is
      // modified.
      for (int i = 0; i < entries.length; i++) {
        String typeEntry = (String)cs.getAttribute(session, entries[i], "type");
        if (typeEntry.equals(type)) 
        {
          System.out.println("MimeEntry with type: " + type + " exits already... modifying...");
          myEntry = entries[i];
        }
      }
      AttributeList attrs = new AttributeList();
      //Create new entry with correct type if none exists
      attrs.add(new Attribute("type", type));
      if (myEntry == null) {
        myEntry = cs.createConfigData(session, vhost, "mimeTypes", "MimeEntry", attrs);
        System.out.println("Mime Entry " + type + " created successfully");
        // Saved before the reload so the new entry is committed first; the later save covers the
        // doWork changes.
        cs.save(session, false);
        //Reload after creating the new entry
        super.reload(conn, true);
      }
      
      doWork(conn, props, myEntry, cs, null, "extensions", null);
      
      cs.save(session, false);
      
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
