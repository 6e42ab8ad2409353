package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.wplc.deploy.tasks.utils.BeanProperties;

import commonj.sdo.DataObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Changes a repository's attribute configuration in wimconfig.xml: its list of unsupported
 * properties and its propertyName to LDAP attribute mappings.
 */
public class ModifyLDAPAttributeConfigurationImpl extends ModifyWIMConfigImpl {

	private static final String LDAP_ATT_NAME = "ldapAttName";
	private static final String PROP_NAME = "propertyName";
	private static final String ENTITY_TYPES = "entityTypes";
	private static final String NOT_SUPPORTED_PROPS = "notSupportedProperties";
	private static final String DELETE = "delete";

	protected boolean changeWIMConfig(DataObject configDO,
			BeanProperties bp, Map<String, String> props) throws Exception {

		// task modifies the attribute configuration of a repository:
		// the list of not supported properties and the
		// propertyName -> ldapAttrName mappings

		String repositoryId = bp.getProperty("id");
		
		// PropertiesNotSupported update
		String[] notSupportedProps = props.get(NOT_SUPPORTED_PROPS).split("\\s*,\\s*");
		// When "delete" is missing or is anything other than "true", the listed names are added,
		// not removed.
		boolean delNotSupportedProps = Boolean.parseBoolean(props.get(DELETE));
		// Both updates always run. The non-short-circuit | on the next return combines their
		// results; with ||, updateAttMapping would still be evaluated before, but not after, a
		// true result.
		boolean changedNotSupported = changePropertiesNotSupported(repositoryId, notSupportedProps, !delNotSupportedProps, configDO);
		
		// PropertyName/LDAPAttributeName update
		String pNames[] = props.get(PROP_NAME).split("\\s*,\\s*");	
		String ldapNames[] = props.get(LDAP_ATT_NAME).split("\\s*,\\s*");
		// The same entityTypes list is applied to every mapping in this call.
		String entityTypes[] = props.get(ENTITY_TYPES).split("\\s*,\\s*");
		boolean changedProps = updateAttMapping(repositoryId, pNames, ldapNames, entityTypes, configDO);
		
		return changedNotSupported | changedProps;
	}

	/**
	 * Adds/deletes desired propertyName to outMapping's notPropertySupported element.
	 * @param repositoryId - repository being modified.
	 * @param propNames - propertyNames to add-delete from notPropertySupported
	 * @param isAdd - flag to delcare if specified properties should be added or deleted from the notSupported list
	 * @param configDO - IBMConfigData
	 * @return - has the config object been changed?
	 * @throws Exception
	 */
	private boolean changePropertiesNotSupported(String repositoryId, String[] propNames, boolean isAdd, DataObject configDO) throws Exception {
		boolean changed = false;
		
		DataObject repo = getRepository(repositoryId, configDO);
		if (repo != null)
		{
			DataObject attrConf = repo.getDataObject("attributeConfiguration");						
			List notPropertySupported = attrConf.getList("propertiesNotSupported");
			
			for (String propName : propNames) {
				
				// Blank names, such as those left by an empty list item, are skipped.
				if (propName != null && !propName.trim().equals("")){
					
					// check existence in notPropertySupport for each propertyName
					DataObject entry = null;
					for (int i = 0; i < notPropertySupported.size(); i++) {
						DataObject item = (DataObject) notPropertySupported.get(i);
						// The match ignores case, so "Mail" finds an existing "mail" entry and is
						// not added twice.
						if (propName.equalsIgnoreCase(item.getString("name"))) {
							entry = item;
							break;
						}
					}
	
					// Adding a name that is already present, or deleting one that is absent, does
					// nothing and does not count as a change.
					if ((entry == null) && isAdd){	// add to the list
						// createDataObject on the containment property adds the new entry to
						// propertiesNotSupported itself.
						DataObject probNotSupported = attrConf.createDataObject("propertiesNotSupported");
						probNotSupported.setString("name", propName);
				
						changed = true;
						System.out.println("Add non supported property: "+propName);
					}
					else if ((entry != null) && !isAdd){	// delete from non supported list
						notPropertySupported.remove(entry);
				
						changed = true;
						System.out.println("Remove non supported property: "+propName);
						
					}
				}
			}
		}
		else
		{
			System.out.println("Repository " + repositoryId + " not found!");
		}
		
		return changed;
	}
	
	/**
	 * Update/Add propertyName -> ldapAttrName pairs and definition of entityTypes where such mapping is valid.
	 * If propertyName is already present it updates ldapAttrName and the entityTypes,
	 * if propertyName isn't present it adds it and corresponding ldapAttrName and the entityTypes.
	 * 
	 * @param repositoryId - id of repository being modified
	 * @param pNames - propertyNames to be updated
	 * @param ldapNames - new ldapAttrNames
	 * @param entityTypes - applicable entityTypes
	 * @param configDO - DataObject of repository configuration
	 * @return boolean - returns true when the list is changed, false otherwise
	 * @throws Exception
	 */
	private boolean updateAttMapping(String repositoryId, String[] pNames, String[] ldapNames, String[] entityTypes, DataObject configDO) throws Exception {
		boolean changed = false;
		
		// Names are paired by position, so when the counts differ nothing is changed. The
		// entityTypes count is not checked.
		if (pNames.length != ldapNames.length){
			System.out.println("The list of specified ldapAttributes and propertyNames must have equal length!");

			return changed;			
		}
		
		DataObject repo = getRepository(repositoryId, configDO);
		if (repo != null)
		{
			DataObject attConf = repo.getDataObject("attributeConfiguration");
			List attrMapping = attConf.getList("attributes");
			
			for (int idx = 0; idx < pNames.length; idx++) {
				
				String pName = pNames[idx];
				String lName = ldapNames[idx];
				
				// A pair with a blank side is skipped, but the other pairs are still processed.
				if ((pName == null) || pName.trim().equals("")
					|| (lName == null) || lName.trim().equals(""))
					continue;		

				System.out.println("UpdateAttMapping " + pName + " to " + lName + " in " + repositoryId + ".");
				
				DataObject attrEntry = null;
				for (int i = 0; i < attrMapping.size(); i++) {
					DataObject item = (DataObject) attrMapping.get(i);
					// Unlike the unsupported-properties lookup, this match is case sensitive.
					if (pName.equals(item.getString(PROP_NAME))) {
						attrEntry = item;
						break;
					}
				}
				if (attrEntry == null){	// create
					// createDataObject appends the new entry to the attributes list.
					attrEntry = attConf.createDataObject("attributes");
					attrEntry.setString(PROP_NAME, pName);
				}		

				// update/set ldapAttribute name and entityTypes
				attrEntry.setString("name", lName);
				// Replaces any existing entityTypes instead of merging with them.
				attrEntry.setList(ENTITY_TYPES, Arrays.asList(entityTypes));
					
				// Counts as a change even when the values were already the same, so the file is
				// rewritten.
				changed = true;				
			}
		}
		else
		{
			System.out.println("Repository " + repositoryId + " not found!");
		}
		
		return changed;
	}
}
