/*
 * Reads a properties file and, for every name=value line, creates or updates one custom property
 * on a resource environment provider at the cell, node or server scope given in the bean
 * properties. execute parses the file and calls executeResourceProviderUpdates once for each
 * property. Each call opens its own config session, finds the provider by name or creates it with
 * an empty property set, updates or adds the property, saves, and then discards the session.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

//this is to create a resource env provider and modify a single custom property when 
//properties for the provider are input from a file.  The property file
//allows n number of properties to be specified, each optionally preceded
//by a "# Default" comment line that is used as its description.
//The provider name is the given prefix plus the file name without ".properties".

public class REProviderCustPropUpdateByFileOneImpl extends AbstractAdminBeanImpl {

    public void execute(ConnectionHelper helper, BeanProperties props) {
        String rpPrefix = props.getProperty("rpPrefix");
        String rpPropertyFileName = props.getProperty("rpPropertyFileName");
        // The short name runs from after the last "/" to the last ".properties", so "/cfg/WP
        // Mail.properties" gives "WP Mail", and with prefix "Custom" rpName is "Custom WP Mail".
        // If the name has no ".properties", the end index is -1 and substring throws, which the
        // IOException catch does not handle.
        String rpPropertyFileNameShort = rpPropertyFileName.substring(rpPropertyFileName.lastIndexOf("/")+1,rpPropertyFileName.lastIndexOf(".properties"));
        String rpName = rpPrefix+" "+rpPropertyFileNameShort;

        try {
            BufferedReader br = new BufferedReader(new FileReader(rpPropertyFileName));
            String currentLine = null;
            String description = "";
            while((currentLine =  br.readLine()) != null){
                //check for Default line.
                if(currentLine.startsWith("#")){
                    //only lines starting with "# Default" are taken as description
                    if(currentLine.startsWith("# Default")){
                        // The description starts at the first "D", which in a "# Default" line is
                        // the one at index 2, so "# Default mail host" yields "Default mail host".
                        description = currentLine.substring(currentLine.indexOf("D"), currentLine.length());
                    }                   
                    // Every comment line is skipped here, whether or not it set the description.
                    continue;
                }
                // Lines without "=", blank lines included, are ignored. The split is at the first
                // "=", so "url = a=b" gives the name "url" and the value "a=b".
                if(currentLine.indexOf("=") > -1){
                    String propertyPrefix = currentLine.substring(0, currentLine.indexOf("="));
                    String propertyValue = currentLine.substring(currentLine.indexOf("=")+1 , currentLine.length());
                    //now have a name/value
                    //create the resource provider and add those values
                    System.out.println("name is "+propertyPrefix.trim());
                    System.out.println("value is "+propertyValue.trim());
                    System.out.println("description is "+description);
                    // Each property is saved in its own session before the next line is read, so a
                    // later failure leaves earlier properties saved. The BuildException thrown by
                    // the update is not an IOException, so it ends the loop and the task.
                    executeResourceProviderUpdates(helper, props, rpName.trim(),propertyPrefix.trim(), propertyValue.trim(), description.trim());
                    // Clearing the description ties each "# Default" line to the next property
                    // only; a property with no such line gets an empty description.
                    description = "";
                    
                }
            }
            //close the reader
            br.close();
        } catch (  IOException ioe){
                // A read failure is only printed, so the task ends normally after whatever
                // properties were already saved.
                System.out.println("File IO Exception "+ioe.toString());
        }
    }

    /**
     * Resolves the scope from the cell, node and server properties and takes the first resolved
     * object as the parent. It then performs the create-or-update for one property and throws
     * BuildException on any failure.
     */
    public void executeResourceProviderUpdates(ConnectionHelper helper, BeanProperties props, 
            String rpName, String propertyName, String propertyValue, String propertyDescription) {
        String cell = props.getProperty("cell");
        String node = props.getProperty("node");
        String server = props.getProperty("server");
        String required = "false";

        AttributeList attrList = null;
        ConfigService config       = null;
        ObjectName target          = null;
        Session session            = new Session();

        try {
            config = helper.getConfigServiceProxy();
            // Find the scope.
            target = config.resolve(session, getScope(cell, node, server, helper))[0];

            // All ResourceEnvironmentProvider objects under the scope are matched by exact,
            // case-sensitive name; with duplicates the last match wins because the loop does not
            // break.
            ObjectName[] resEnvList = config.queryConfigObjects(session, target, ConfigServiceHelper.createObjectName(null, "ResourceEnvironmentProvider"), null);
            ObjectName rpObjName = null;
            for (int i = 0; i < resEnvList.length; i++){
                String resEnvName = (String)config.getAttribute(session, resEnvList[i], "name");
                if (resEnvName.equals(rpName)){
                    rpObjName = resEnvList[i]; 
                }
            }

            if (rpObjName != null) {
                System.out.println("Updating Resource Environment Provider with name: " + propertyName);
            }  else {
                System.out.println("No Resource Environment Provider with name: " + propertyName + " exists. Will create. ");
                attrList = new AttributeList();
                attrList.add(new Attribute("name", rpName));
                // A new provider gets only its name plus an empty J2EEResourcePropertySet, which
                // the resolve below must find before properties can be added.
                rpObjName = config.createConfigData(session, target, "ResourceEnvironmentProvider",
                        "ResourceEnvironmentProvider", attrList);
                // Create an empty property set for the new provider
                config.createConfigData(session, rpObjName, "propertySet",
                        "J2EEResourcePropertySet", new AttributeList());
                System.out.println("Resource Environment Provider - " + propertyName + "- create success.");
            }

            if (rpObjName == null) { 
                System.out.println("Can not find or create Resource Environment Provider with name: " + propertyName + " Will return. ");
            } else {
                // Get the J2EEResourcePropertySet Child Objectname
                ObjectName[] propertySetObjList = config.resolve(session, rpObjName, "J2EEResourcePropertySet=");
                // Only the first property set is used. An existing provider without one leaves the
                // array empty, and the index error is caught below and rethrown as BuildException.
                ObjectName propertySetObj = propertySetObjList[0];
                // Get all existing properties
                ObjectName[] propObjs = config.queryConfigObjects(session, propertySetObj, ConfigServiceHelper.createObjectName(null, "J2EEResourceProperty"), null); 
                // Create the new attr list
                attrList = new AttributeList();
                attrList.add(new Attribute("name", propertyName));
                attrList.add(new Attribute("value", propertyValue));
                attrList.add(new Attribute("description", propertyDescription));
                // The same attribute list serves both update and create, so an existing property
                // has its value, description and required flag replaced, and required is always
                // false.
                attrList.add(new Attribute("required",  Boolean.valueOf(required)));
                // Find the property
                boolean found = false;
                // Every existing property with the same name is updated, not just the first.
                for (int j = 0; j < propObjs.length; j++){
                    String propName = (String)config.getAttribute(session, (ObjectName)propObjs[j], "name");
                    if (propName.equals(propertyName)){
                        config.setAttributes(session, (ObjectName)propObjs[j],attrList);
                        found = true;
                        System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " modify success.");
                    }
                }
                if (!found) {
                    // Create the new configdata 
                    config.createConfigData(session, propertySetObj,"resourceProperties", "J2EEResourceProperty", attrList);
                    System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " create success.");

                }
                // Changes reach the repository only through this save; the discard in finally then
                // releases the session either way.
                config.save(session, false);                
            }

        } catch (Exception e) {
            // Any failure, in lookup or creation as well as in save, is reported with the same
            // "create fail" message and propagates as BuildException.
            System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " create fail.");
            e.printStackTrace();
            throw new BuildException(e);
        } finally {
            try {
                // Runs after success too; it is skipped when config is null because the proxy could
                // not be obtained.
                if (config != null) {
                    config.discard(session);
                }
            } catch (ConfigServiceException e) {
                e.printStackTrace();
                throw new BuildException(e);
            } catch (ConnectorException e) {
                e.printStackTrace();
                throw new BuildException(e);
            }
        }

    }

}
