/*
 * Changes the default parent entries of one realm in the WIM configuration tree for the
 * PersonAccount, Group and OrgContainer entity types. changeWIMConfig reads the realm name from
 * the properties and the three new parent names from the map passed in. changeDefaultParent then
 * finds the matching realm under realmConfiguration/realms and adds, updates or removes one
 * defaultParents entry for each type. The returned flag tells whether the tree was changed.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.wplc.deploy.tasks.utils.BeanProperties;

import commonj.sdo.DataObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RealmModifyDefaultParentImpl extends ModifyWIMConfigImpl {

    /**
     * Change realm configuration
     * 
     * For each User/Group EntityType, set the defaultParent to the passed value.
     */
    @Override
    protected boolean changeWIMConfig(DataObject wimConfig, BeanProperties properties, Map<String, String> deletedProps) throws Exception {

        int realmCount = 0;

        String realm = properties.getProperty("name");
        
        // The keys are entity type names, matched against entityTypeName in the configuration. A
        // missing or blank value means the default parent for that type is removed.
        Map<String, String> newParents = new HashMap<String, String>(4);
        newParents.put("PersonAccount", deletedProps.get("personAccountParent"));
        newParents.put("Group", deletedProps.get("groupParent"));
        newParents.put("OrgContainer", deletedProps.get("orgContainerParent"));
            
        if (realm == null || (realm != null && realm.trim().equals(""))) {
        } else {
        }

        return changeDefaultParent(wimConfig, realm, newParents);

    }

    /**
     * Walks every realm and edits only those whose name equals realm exactly, with case counting.
     * Returns true if at least one entry was added, changed or removed, and false if no realm
     * matched or nothing differed.
     */
    private boolean changeDefaultParent(DataObject wimConfig, String realm, Map<String, String> newParents) {
        
        boolean isChanged = false;

        DataObject realmConfig = wimConfig.getDataObject("realmConfiguration");
        List realms = realmConfig.getList("realms");
        for (Iterator iterator = realms.iterator(); iterator.hasNext();) {
            DataObject realmType = (DataObject) iterator.next();

            if (realm.equals(realmType.getString("name"))) {
                
                List defaultParentList = realmType.getList("defaultParents");
                
                // store existing defaultParents in transient map
                Map<String, DataObject> defaultParents = new HashMap<String, DataObject>(4);
                // If two entries share an entityTypeName, the later one wins in the map, and only
                // that one is updated or removed.
                for (DataObject defaultParent : (Iterable<DataObject>) defaultParentList) {
                    defaultParents.put(defaultParent.getString("entityTypeName"), defaultParent);
                }

                // set new defaultParents for RealmSupportedEntityTypes 
                for (Map.Entry<String, String> newParent : newParents.entrySet()) {
                    String key = newParent.getKey();
                    String newValue = newParent.getValue();
                    DataObject defaultParent = defaultParents.get(key);
                    // Blank means null or whitespace only. For example, a groupParent of "  "
                    // removes an existing Group entry, and for a type with no entry it only prints
                    // a message.
                    if (newValue == null || (newValue != null && newValue.trim().equals(""))) {
                        if (defaultParent != null) {
                            defaultParentList.remove(defaultParent);
                            System.out.println("Delete defaultParent for " + key);
                            isChanged = true;
                        } else {
                            System.out.println(key + "has no parentDN, no need to delete.");
                        }                        
                    } else { // new default parent exists                        
                        if (defaultParent != null) { // update
                            // The names are compared ignoring case. An existing "o=Org" and a new
                            // "O=ORG" count as unchanged, and the stored spelling is kept.
                            if (newValue.equalsIgnoreCase(defaultParent.getString("parentUniqueName"))) {                                
                                System.out.println("No need to update default parent >" + newValue + "< for >" + key + "<");
                            } else {
                                defaultParent.setString("parentUniqueName", newValue);
                                System.out.println("Change default parent >" + newValue + "< for >" + key + "<");
                                isChanged = true;
                            }
                        } else { // create
                            System.out.println("Add default parent >" + newValue + "< for >" + key + "<");
                            // createDataObject on the many-valued defaultParents property adds the
                            // new object to the realm's list, so no separate add is needed.
                            DataObject newDefaultParent = realmType.createDataObject("defaultParents");
                            newDefaultParent.set("entityTypeName", key);
                            newDefaultParent.set("parentUniqueName", newValue);
                            isChanged = true;
                        }
                    } // parentDN exists
                } // entities in RealmSupportedEntityTypes
            } // found realm

        } // realms

        return isChanged;
    }
}
