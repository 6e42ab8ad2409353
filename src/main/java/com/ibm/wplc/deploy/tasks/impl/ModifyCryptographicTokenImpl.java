/*
 * Creates or updates the cryptographic hardware token of the SSL configuration whose alias matches
 * the alias property. SSLConfig objects under the scope's Security object are scanned by alias; if
 * none matches, a message is printed and nothing is saved. Otherwise the SecureSocketLayer under
 * it is resolved. A CryptoHardwareToken is created with tokenType, libraryFile and password when
 * none exists, or the first existing one is overwritten, and the session is saved. The session is
 * discarded in finally.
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

public class ModifyCryptographicTokenImpl extends AbstractAdminBeanImpl {

  public void execute(ConnectionHelper conn, BeanProperties props) {
    String cell = props.getProperty("cell");
    String node = props.getProperty("node");
    String server = props.getProperty("server");
    String tokenType = props.getProperty("tokenType");
    String libraryFile = props.getProperty("libraryFile");
    // Written into the token attributes exactly as the property gives it.
    String password = props.getProperty("password");
    String alias = props.getProperty("alias");
    
    ConfigService cs = null;
    Session session = new Session();
    
    try {
      String scope = getScope(cell,node,server);
      cs = conn.getConfigServiceProxy();
      
      //find the SSLConfig entries under the security config and pick the one with the given alias
      ObjectName[] nodes = cs.queryConfigObjects(session, (cs.resolve(session,scope + ":Security="))[0], ConfigServiceHelper.createObjectName(null,"SSLConfig"), null);
      ObjectName sslConfig = null;
      // The loop does not break, so with duplicate aliases the last matching SSLConfig wins; a
      // null alias property matches nothing.
      for (int i = 0; i < nodes.length; i++) {
        String nodeName = (String)cs.getAttribute(session, nodes[i], "alias");
        if (nodeName.equals(alias)) {
          sslConfig = nodes[i];
        }
      } 
      if (sslConfig == null) {
        System.out.println("No SSLConfig data with alias: " + alias + " exists.");
      } else {
        // Resolved relative to the chosen SSLConfig, so only that configuration's layer is found.
        ObjectName sslLayer = (cs.resolve(session,sslConfig, "SecureSocketLayer="))[0];
        ObjectName[] cryptoTokensExt = cs.queryConfigObjects(session, sslLayer, ConfigServiceHelper.createObjectName(null,"CryptoHardwareToken"), null);
        // The same three attributes are used for both create and modify.
        AttributeList props2 = new AttributeList();
        props2.add(new Attribute("tokenType", tokenType));
        props2.add(new Attribute("libraryFile", libraryFile));
        props2.add(new Attribute("password", password));
        if (cryptoTokensExt.length <= 0) {
          cs.createConfigData(session, sslLayer, "cryptoHardware", "CryptoHardwareToken", props2);
          System.out.println("Cryptographic Token - " + tokenType + " :: " + libraryFile + " - not found so we created it.");
        } else {
          // Only the first existing token is changed; any others stay as they were.
          cs.setAttributes(session, cryptoTokensExt[0], props2);
          System.out.println("Cryptographic Token - " + tokenType + " :: " + libraryFile + " - modified success.");
        }
        // Reached only when an SSLConfig matched the alias.
        cs.save(session, false);
        }
    } catch (Exception e) {
      System.out.println("Cryptographic Token - " + tokenType + " :: " + libraryFile + " - create fail.");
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
