package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.ObjectName;

public class ValidateCURCustomPropertyRemove extends AbstractAdminBeanImpl
{
    public ValidateCURCustomPropertyRemove()
    {
    }


    /**
     * Removal is confirmed when no property with the given name remains under the custom user
     * registry. Errors report TEMP_UNKNOWN rather than success.
     */
    public void execute(ConnectionHelper ch, BeanProperties attrs) {
        String cell = attrs.getProperty("cell");
        String node = attrs.getProperty("node");
        String server = attrs.getProperty("server");
        String name = attrs.getProperty("name");
        String componentName = attrs.getProperty("componentName");
        String tPath = null;
        String task = attrs.getProperty("task");
        if (task.equals(""))
        {
            task = "";
        }

        try
        {
            Session session = new Session();
            String element = getScope(cell, node, server);

            //  Need to retrieve the list of Property objects and search it for an entry with the
              //  name of the removed property.
              ConfigService config = ch.getConfigServiceProxy();
              // This path resolves properties under every matching registry, so a name left in any
              // of them fails the check.
              ObjectName[] propNames = config.resolve(session, 
                      element + ":Security=:CustomUserRegistry=:Property=");

            //  For each of the names of the Property objects, retrieve the attribute and search for
            //  a match of the name passed in.  If a match is found, flag nameIsThere as true.
            boolean nameIsThere = false;
            for (int j=0; j<propNames.length; j++)
            {
                // A property whose name attribute is null throws NullPointerException here, giving
                // an UNKNOWN result.
                if (((String)config.getAttribute(session, propNames[j], "name")).equals(name))
                {
                    nameIsThere = true;
                }
            }

            //  Report the status.
            if (nameIsThere)
            {
                //  The property is still there.  Write out temp FAIL status.
                StatusWriter.writeStatus(this, attrs, task, componentName, "TEMP_FAIL");
                System.out.println("Remove custom CUR property has failed validation.");
                System.out.println("The property " + name + " is still present in WAS.");
            }
            else
            {
                StatusWriter.writeStatus(this, attrs, task, componentName, "TEMP_OK");
                System.out.println("Removal of custom CUR property "+ name +" has been validated.");
            }
            config.discard(session);
        }
        catch (Exception e)
        {
            //  There was an error during validation.  Write out temp UNKNOWN status.
            StatusWriter.writeStatus(this, attrs, task, componentName, "TEMP_UNKNOWN");
            System.out.println("Remove custom CUR property "+ name +" validation process has failed.");
            System.out.println("Setting task status to UNKNOWN.");
            e.printStackTrace();
        }
    }
}
