/*
 * Reads a file in which each line names a resource environment provider, a custom property and its
 * value. For each line it creates or updates that property on the provider at the scope given by
 * the cell, node and server bean properties. execute parses the lines and calls
 * executeResourceProviderUpdates, which opens a fresh config session, finds or creates the
 * provider and its property set, updates or adds the property, saves, and discards the session.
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

//this is to create resource env providers and modify their custom properties when 
//properties for the providers are input from a file.  Each line of the file
//names the provider, the property and its value.

public class REProviderCustPropUpdateByFileTwoImpl extends AbstractAdminBeanImpl {
   
    public void execute(ConnectionHelper helper, BeanProperties props) {
        String rpPropertyFileName = props.getProperty("rpPropertyFileName");

        try {
            BufferedReader br = new BufferedReader(new FileReader(rpPropertyFileName));
            String currentLine = null;
            // This is never reassigned, so every property is written with an empty description,
            // replacing any description it already had.
            String description = "";
            //each line has the form key=providerName=propertyName=value;
            //the text before the first equals (=) sign is ignored.

            while((currentLine =  br.readLine()) != null){
                if (currentLine.trim().length() == 0 || currentLine.trim().startsWith("#")) {
                    continue;
                }
                //get Resource Provider Name

                String subStr1 = currentLine.substring(currentLine.indexOf("=")+1);
                // Blank lines and "#" comment lines are skipped; every other line must hold at least
                // three "=" signs, else StringIndexOutOfBoundsException, which is not caught, ends the task.
                String rpName = subStr1.substring(0, subStr1.indexOf("="));
                System.out.println("rpname is "+rpName.trim());
                System.out.flush();

                // For example, "p1=WP Mail=mail.host=smtp=2" gives provider "WP Mail" and property
                // "mail.host", and below, value "smtp=2", because the value runs from the third
                // "=" to the end of the line.
                String subStr2 = subStr1.substring(subStr1.indexOf("=")+1, subStr1.length());
                String propertyPrefix = subStr2.substring(0, subStr2.indexOf("="));

                System.out.println("name is "+propertyPrefix.trim());
                System.out.flush();
                
                String propertyValue = subStr2.substring(subStr2.indexOf("=") + 1, subStr2.length());
                // The call below saves each line in its own session before the next is read, so
                // earlier lines stay saved if a later one fails. Its BuildException escapes the
                // IOException catch and stops the loop.
                System.out.println("value is "+ propertyValue.trim());
                //create the resource provider and add the  properties in the  line
                executeResourceProviderUpdates(helper, props, rpName.trim(), propertyPrefix.trim(), propertyValue.trim(),description);
            }
            //close the  reader
            br.close();
        } catch (  IOException ioe){
            // Read errors are only printed, so the task ends normally with the lines processed so
            // far already saved.
            System.out.println("File IO Exception "+ioe.toString());
        }
    }

    /**
     * Performs the create-or-update for one provider property in a new session, using the first
     * object resolved for the cell, node and server scope as the parent.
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

            // Providers are matched by exact, case-sensitive name. When names repeat, the last
            // match is used because the loop does not break.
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
                // A created provider gets an empty J2EEResourcePropertySet at once, so the
                // property-set resolve below finds a child for it.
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
                // Only the first property set is used. If an existing provider has none, this
                // index throws, and the catch turns that into a BuildException.
                ObjectName propertySetObj = propertySetObjList[0];
                // Get all existing properties
                ObjectName[] propObjs = config.queryConfigObjects(session, propertySetObj, ConfigServiceHelper.createObjectName(null, "J2EEResourceProperty"), null); 
                // Create the new attr list
                attrList = new AttributeList();
                attrList.add(new Attribute("name", propertyName));
                attrList.add(new Attribute("value", propertyValue));
                attrList.add(new Attribute("description", propertyDescription));
                // Update and create share this list, so an existing property has its value,
                // description and required flag overwritten, and required is always false.
                attrList.add(new Attribute("required",  Boolean.valueOf(required)));
                // Find the property
                boolean found = false;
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
                // Nothing is persisted until this save; if anything above throws, the session is
                // discarded without saving.
                config.save(session, false);                
            }

        } catch (Exception e) {
            // The "create fail" message is printed for any failure, update paths and lookups
            // included, before the BuildException is thrown.
            System.out.println("(Resource ENV Provider) J2EEResourceProperty property " + propertyName + " create fail.");
            e.printStackTrace();
            throw new BuildException(e);
        } finally {
            try {
                // config is null if the proxy call failed, and the discard is then skipped.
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
