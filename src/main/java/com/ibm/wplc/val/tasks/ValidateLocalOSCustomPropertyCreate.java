package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

/**
 * Validate create local OS custom property task.
 *
 */
public class ValidateLocalOSCustomPropertyCreate extends AbstractAdminBeanImpl
{
    /**
     * The main method to invoke the logic.
     * 
     * @param helper the ConnectionHelper object to acquire the MBeanServer connection
     * @param bp the BeanProperties object to access task parameters
     */
    public void execute(ConnectionHelper helper, BeanProperties bp)
    {
        // Get basic property values
        String cell = bp.getProperty("cell");
        // The task reads node and server only to build the configuration scope passed to getScope.
        String node = bp.getProperty("node");
        String server = bp.getProperty("server");

        String customPropertyName = bp.getProperty("name");

        String customPropertyValue = bp.getProperty("value");

        String componentName = bp.getProperty("componentName");

        // A missing task parameter makes equals throw before the try block, so no status file is
        // written in that case.
        String taskName = bp.getProperty("task");
        // result is never read in this method.
        Object result = null;
        if (taskName.equals(""))
        {
            taskName = "";
        }

        try
        {
            // Create a session object
            Session session = new Session();

            // Create the fully qualified scope using what was passed in
            String scope = getScope(cell, node, server);

            // Create containment path
            String containmentPath = ":Security=:LocalOSUserRegistry=";

            // Get the config service proxy
            ConfigService cs = helper.getConfigServiceProxy();

            // Get the LocalOSUserRegistry ObjectName
            ObjectName userRegName = cs.resolve(session, scope + containmentPath)[0];

            // Query the config service for the properties under the LocalOSUserRegistry
            ObjectName podQuery = ConfigServiceHelper.createObjectName(null, "Property");
            // Only Property objects directly under the resolved LocalOSUserRegistry are returned;
            // resolve()[0] assumes at least one registry exists, and an empty result surfaces as
            // an exception and an UNKNOWN status.
            ObjectName[] securityPropsArray = cs.queryConfigObjects(session, userRegName, podQuery, null);

            boolean propertyPresent = false;
            boolean propertyValueCorrect = false;
            String actualPropertyValue = "";
            // The loop does not stop at the first match, so with duplicate names the last matching
            // value wins for the report, while propertyValueCorrect stays true if any duplicate
            // matched.
            for (int i = 0; i < securityPropsArray.length; i++)
            {
                // A Property whose name attribute is null would throw here and end in the UNKNOWN
                // branch.
                if (((String)cs.getAttribute(session,securityPropsArray[i],"name")).equals(customPropertyName))
                {
                    propertyPresent = true;
                    actualPropertyValue = (String)cs.getAttribute(session,securityPropsArray[i],"value");
                    if (actualPropertyValue.equals(customPropertyValue))
                    {
                        propertyValueCorrect = true;
                    }
                }
            }

            // OK needs both a name match and an exact, case-sensitive value match.
            if (propertyPresent && propertyValueCorrect)
            {
                // Write out our status file.
                StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_OK");
                System.out.println("The custom local OS property " + customPropertyName
                        + " has been validated.");
            }
            else
            {
                // Write out our status file.
                StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_FAIL");

                System.out.println("Custom local OS property creation has failed validation.");
                // The present-but-wrong case is split out so the report shows the expected and
                // actual value side by side.
                if (propertyPresent)
                {
                    // The property was found, but does not have the expected value.
                    System.out.println("The property " + customPropertyName + " exists in WAS but with "
                            + "an incorrect value: ");
                    System.out.println("---------------------------");
                    System.out.println("   Expected Value: " + customPropertyValue);
                    System.out.println("   Actual Value: " + actualPropertyValue);
                    System.out.println("---------------------------");
                }
                else
                {
                    // The property was not found.
                    System.out.println("The property " + customPropertyName + " does not exist in WAS.");
                }
            }

            // Dispose of the session
            cs.discard(session);
        } 
        catch (Exception e)
        {
            // Write out an UNKNOWN status if there was an unexpected failure.
            StatusWriter.writeStatus(this, bp, taskName, componentName, "TEMP_UNKNOWN");
            System.out.println("Create local OS custom property " + customPropertyName + " validation "
                    + "process has failed.");
            System.out.println("Setting task status to UNKNOWN.");

            // Print out the details of the exception.
            e.printStackTrace();
        }
    }
}
