/*
 * Sets the enable flag on the first target mapping of a deployed application. The Deployment for
 * the appname property is resolved, its deployedObject attribute is read, and that object's
 * targetMappings list is fetched. The first mapping's attribute list is turned back into an
 * ObjectName so its enable attribute can be set and the session saved. Failures become a
 * BuildException, and the session is discarded in finally.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

public class ModifyDeployedObject extends AbstractAdminBeanImpl {

  public void execute(ConnectionHelper conn, BeanProperties props) {
    //Ant Task for setting the enable flag on the first target mapping of a deployed object
    
    Session session = new Session();
    ConfigService cs = null;
    
    try {
      String appname = props.getProperty("appname");
      String enabled = props.getProperty("enabled");
      
      cs = conn.getConfigServiceProxy();
      //get Deployment ObjectName
      ObjectName depObj = (cs.resolve(session,"Deployment=" + appname))[0];
      //get attributeList
      AttributeList attrs = cs.getAttributes(session, depObj, new String[]{"deployedObject"}, false);
      // get the deployedObject attribute Value from the AttributeList
      ObjectName depObjName = (ObjectName)ConfigServiceHelper.getAttributeValue(attrs,"deployedObject");
      //get targetMappings of the deployed object
      ArrayList targetMap = (ArrayList)cs.getAttribute(session,depObjName, "targetMappings");
      // Other mappings are left alone; an empty list throws here and ends the task through the
      // catch.
      AttributeList targetAttrs = (AttributeList)targetMap.get(0);
      
      //Modifying enable attribute of the target mapping
      AttributeList mods = new AttributeList();
      // Boolean.valueOf gives true only for "true" in any letter case; "yes", an empty string or a
      // missing property all give false.
      mods.add(new Attribute("enable", Boolean.valueOf(enabled)));
      // The mapping is held as an AttributeList, so createObjectName rebuilds the ObjectName that
      // setAttributes needs.
      cs.setAttributes(session, ConfigServiceHelper.createObjectName(targetAttrs), mods);
      
      cs.save(session, false);

    } catch (Exception e) {
      System.out.println("Modify Deployed Object Task fail.");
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
