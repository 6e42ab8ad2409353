/*
 * Sets the user ID mappings of one realm in the WIM configuration tree according to the
 * enableDNlogin option. changeWIMConfig turns that option into a boolean, and setProperties finds
 * the realm by name. It compares the four mapping properties of uniqueUserIdMapping and
 * userSecurityNameMapping with the target set and rewrites all four when any of them differs. The
 * returned flag tells whether the tree was changed.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.wplc.deploy.tasks.utils.BeanProperties;

import commonj.sdo.DataObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RealmModifyIdMappingsImpl extends ModifyWIMConfigImpl {

    /**
     * The standard set maps the security name to principalName. The full-DN set below maps every
     * property, the security name included, to uniqueName. The unique user ID maps to uniqueName
     * in both sets.
     */
    private static String STD_UNIQUE_ID_INPUT = "uniqueName";
    private static String STD_UNIQUE_ID_OUTPUT = "uniqueName";
    private static String STD_SEC_NAME_ID_INPUT = "principalName";
    private static String STD_SEC_NAME_ID_OUTPUT = "principalName";
    private static String FULLDN_UNIQUE_ID_INPUT = "uniqueName";
    private static String FULLDN_UNIQUE_ID_OUTPUT = "uniqueName";
    private static String FULLDN_SEC_NAME_ID_INPUT = "uniqueName";
    private static String FULLDN_SEC_NAME_ID_OUTPUT = "uniqueName";
    
    /**
     * Change realm configuration
     */
    @Override
    protected boolean changeWIMConfig(DataObject wimConfig, BeanProperties properties, Map<String, String> changedProperties) throws Exception {

        int realmCount = 0;

        String realm = properties.getProperty("name");
        
        boolean enableDNlogin = true;
        // Only a value equal to "false", ignoring case, turns DN login off. A missing or any other
        // value keeps it on; for example, "no" still selects the full-DN mappings.
        if ("false".equalsIgnoreCase(changedProperties.get("enableDNlogin"))) {
            enableDNlogin = false;
        }        

        return setProperties(wimConfig, realm, enableDNlogin);

    }

    /**
     * Edits only realms whose name equals realm exactly. Returns false when no realm matches or
     * when all four values already equal the target.
     */
    private boolean setProperties(DataObject wimConfig, String realm, boolean fullDN) {
        
        boolean isChanged = false;

        DataObject realmConfig = wimConfig.getDataObject("realmConfiguration");
        List realms = realmConfig.getList("realms");
        for (Iterator iterator = realms.iterator(); iterator.hasNext();) {
            DataObject realmType = (DataObject) iterator.next();

            if (realm.equals(realmType.getString("name"))) {
                
                DataObject uniqueUserIdMapping = realmType.getDataObject("uniqueUserIdMapping");
                String currentUniqueUserIdInput = uniqueUserIdMapping.getString("propertyForInput");
                String currentUniqueUserIdOutput = uniqueUserIdMapping.getString("propertyForOutput");
                DataObject userSecurityNameMapping = realmType.getDataObject("userSecurityNameMapping");
                String currentUserSecurityNameInput = userSecurityNameMapping.getString("propertyForInput");
                String currentUserSecurityNameOutput = userSecurityNameMapping.getString("propertyForOutput");
                
                String newUniqueUserIdInput;
                String newUniqueUserIdOutput;
                String newUserSecurityNameInput;
                String newUserSecurityNameOutput;
                
                // set target values
                if (fullDN) {
                    newUniqueUserIdInput = FULLDN_UNIQUE_ID_INPUT;
                    newUniqueUserIdOutput = FULLDN_UNIQUE_ID_OUTPUT;
                    newUserSecurityNameInput = FULLDN_SEC_NAME_ID_INPUT;
                    newUserSecurityNameOutput = FULLDN_SEC_NAME_ID_OUTPUT;
                } else {
                    newUniqueUserIdInput = STD_UNIQUE_ID_INPUT;
                    newUniqueUserIdOutput = STD_UNIQUE_ID_OUTPUT;
                    newUserSecurityNameInput = STD_SEC_NAME_ID_INPUT;
                    newUserSecurityNameOutput = STD_SEC_NAME_ID_OUTPUT;
                }
                
                // check to detect any values to be changed
                if (!newUniqueUserIdInput.equals(currentUniqueUserIdInput)) {
                    isChanged = true;
                } else if (!newUniqueUserIdOutput.equals(currentUniqueUserIdOutput)) {
                    isChanged = true;
                } else if (!newUserSecurityNameInput.equals(currentUserSecurityNameInput)) {
                    isChanged = true;
                } else if (!newUserSecurityNameOutput.equals(currentUserSecurityNameOutput)) {
                    isChanged = true;
                }
                
                // update values, since changes found.
                if (isChanged) {
                    uniqueUserIdMapping.setString("propertyForInput", newUniqueUserIdInput);
                    uniqueUserIdMapping.setString("propertyForOutput", newUniqueUserIdOutput);
                    userSecurityNameMapping.setString("propertyForInput", newUserSecurityNameInput);
                    userSecurityNameMapping.setString("propertyForOutput", newUserSecurityNameOutput);
                }
            } // end if realm name match
        } // end for loop thru realm list
        return isChanged;
    }


}
