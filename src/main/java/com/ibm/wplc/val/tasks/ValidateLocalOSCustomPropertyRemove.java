package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

/**
 * Validate remove local OS custom property task.
 * 
 */
public class ValidateLocalOSCustomPropertyRemove extends AbstractAdminBeanImpl
{

    /**
     * The main method to invoke the logic.
     * 
     * @param helper the ConnectionHelper object to acquire the MBeanServer connection
     * @param bp the BeanProperties object to access task parameters
     */
    public void execute(ConnectionHelper helper, BeanProperties bp)
    {
        // Get our required task parameters.
        String cell = bp.getProperty("cell");
        String node = bp.getProperty("node");
        String server = bp.getProperty("server");

        // Only the name is checked on removal, since any remaining value means the removal did not
        // take effect.
        String propertyName = bp.getProperty("name");

        String componentName = bp.getProperty("componentName");

        // result is never read in this method.
        Object result = null;
        // A missing task parameter makes equals throw here, outside the try block, so no status
        // file is written.
        String taskName = bp.getProperty("task");
        if (taskName.equals(""))
        {
            taskName = "";
        }

        try
        {
            // Creates a session object.
            Session session = new Session();
            // Create the fully qualified scope using what was passed in
            String scope = getScope(cell, node, server);

            // Get the ConfigService proxy.
            ConfigService configService = helper.getConfigServiceProxy();

            // Specify a Property containment under the LocalOSUserRegistry
            String containmentPath = ":Security=:LocalOSUserRegistry=:Property=";

            // Get a list of Property ObjectNames
            ObjectName propertyNames[] = configService
                    .resolve(session, scope + containmentPath);

            // Look for a Property that matches the property we are attempting to
            // remove.
            boolean found = false;
            // The containment path resolves Property objects directly, so an empty array means no
            // properties at all and counts as a successful removal.
            for (int i = 0; i < propertyNames.length; i++)
            {
                if (((String) configService.getAttribute(session, propertyNames[i], "name"))
                        .equals(propertyName))
                {
                    found = true;
                }
            }

            // The result is inverted compared with the create check: finding the property is the
            // failure.
            if (found)
            {
                // Write out our status file.
                StatusWriter.writeStatus(this, bp, taskName, componentName,
                        "TEMP_FAIL");

                System.out.println("Remove custom local OS property has failed validation.");
                System.out.println("Property " + propertyName + " is still present in WAS.");
            }
            else
            {
                // Write out our status file.
                StatusWriter.writeStatus(this, bp, taskName, componentName,
                        "TEMP_OK");

                System.out.println("Remove custom local OS property " + propertyName
                        + " has been validated.");
            }

            // Dispose of the session.
            configService.discard(session);
        } catch (Exception e)
        {
            // Write out an UNKNOWN status if there was an unexpected failure.
            StatusWriter.writeStatus(this, bp, taskName, componentName,
                    "TEMP_UNKNOWN");
            System.out.println("Remove local OS custom property " + propertyName + " validation "
                    + "process has failed.");
            System.out.println("Setting task status to UNKNOWN.");

            // Print out the details of the exception.
            e.printStackTrace();
        }
    }
}
