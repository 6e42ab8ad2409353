package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class ValidateCURCustomProperty extends AbstractAdminBeanImpl
{
    public ValidateCURCustomProperty()
    {
    }


    /**
     * Checks that a custom user registry property with the given name has exactly the given value,
     * and writes TEMP_OK, TEMP_FAIL or TEMP_UNKNOWN. Any exception, including a missing registry
     * scope, results in TEMP_UNKNOWN.
     */
    public void execute(ConnectionHelper ch, BeanProperties attrs) {
        String cell = attrs.getProperty("cell");
        String node = attrs.getProperty("node");
        String server = attrs.getProperty("server");
        String name = attrs.getProperty("name");
        String value = attrs.getProperty("value");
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

            //  Need to retrieve the list of Property objects and search it for an entry identical to the
              //  one we are attempting to create herein.
              ConfigService config = ch.getConfigServiceProxy();
              // Only the first resolved CustomUserRegistry is examined.
              ObjectName scope = config.resolve(session, element + ":Security=:CustomUserRegistry=")[0];
              ObjectName[] propNames = config.queryConfigObjects(session, scope,
                      ConfigServiceHelper.createObjectName(null, "Property"), null);

            AttributeList alist = new AttributeList();
            alist.add(new Attribute("name", name));
            alist.add(new Attribute("value", value));

            //  For each of the names of the Property objects, retrieve the attribute and search for
            //  a match of the name passed in.  If a match is found, flag nameIsThere as true.
            boolean nameIsThere = false;
            boolean wasCreatedProperly = false;
            String actValue = "";
            // If several properties share the name, a match on any one of them counts as success;
            // actValue shows the last one seen.
            for (int j=0; j<propNames.length; j++)
            {
                if (((String)config.getAttribute(session, propNames[j], "name")).equals(name))
                {
                    nameIsThere = true;
                    // A null value attribute throws NullPointerException here, which reports the
                    // result as UNKNOWN.
                    actValue = (String)config.getAttribute(session, propNames[j], "value");
                    if (actValue.equals(value))
                    {
                        wasCreatedProperly = true;
                    }
                }
            }

            //  Report the status.  Write out which pieces of the property
            //  exist and with what values if validation fails.
            if (nameIsThere && wasCreatedProperly)
            {
                //  All is well, write out temporary OK status.
                StatusWriter.writeStatus(this, attrs, task, componentName, "TEMP_OK");
                System.out.println("The custom CUR property "+ name +" was successfully created in WAS.");
            }
            else
            {
                //  All is not well.  Write out temp FAIL status.
                StatusWriter.writeStatus(this, attrs, task, componentName, "TEMP_FAIL");
                System.out.println("CUR custom property has failed validation.");
                if (nameIsThere)
                {
                    System.out.println("The property "+name+" exists in WAS but with an incorrect value: ");
                    System.out.println("---------------------------");
                    System.out.println("   Expected Value: " + value);
                    System.out.println("   Actual Value: " + actValue);
                    System.out.println("---------------------------");
                }
                else
                {
                    System.out.println("The property " + name + " does not exist in WAS.");
                }
            }
            // The session is only discarded on success; after an exception it is left open.
            config.discard(session);
        }
        catch (Exception e)
        {
            //  There was an error during validation.  Write out temp UNKNOWN status.
            StatusWriter.writeStatus(this, attrs, task, componentName, "TEMP_UNKNOWN");
            System.out.println("Create custom CUR property "+ name +" validation process has failed.");
            System.out.println("Setting task status to UNKNOWN.");
            e.printStackTrace();
        }
    }
}
