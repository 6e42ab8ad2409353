/*
 * Adds a property definition to the property extension repository through a wim
 * LocalServiceProvider built from providerURL. An SDO root holding schema and propertySchema is
 * filled with the namespace, data type, multi-valued flag, property name, a single repository id
 * and a list of entity type names, and is then passed to createSchema. A config session is opened,
 * saved and discarded around the call, although the schema itself goes through the service rather
 * than that session. Any failure becomes a BuildException.
 */
package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.wim.SchemaConstants;
import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.util.SDOHelper;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;

/**
 * add property on Identity Mgr Property Extension (LA) repository
 * through the member manager service
 *
 */
public class LaAddPropertyImpl extends BaseSecurityModify implements SchemaConstants {

	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {


		Session session = new Session();
		ConfigService cs = null;

		try {

			cs = connHelper.getConfigServiceProxy();

			String providerUrl = props.getProperty("providerURL");
			Hashtable<String,String> properties = new Hashtable<String,String>();
			properties.put("providerURL", providerUrl);
			// The properties table passed to the provider holds only the providerURL entry.
			Service laService = new LocalServiceProvider(properties);
			DataObject root = SDOHelper.createRootDataObject();
			DataObject schema = root.createDataObject("schema");
			DataObject propertySchema = schema.createDataObject("propertySchema");
			propertySchema.set("nsURI", props.getProperty("nsURI"));
			propertySchema.set("dataType", props.getProperty("dataType"));
			// Boolean.valueOf gives true only for "true" in any letter case; null or any other
			// text gives false.
			propertySchema.set("multiValued", Boolean.valueOf(props.getProperty("multiValued")));
			propertySchema.set("propertyName", props.getProperty("propertyName"));
			// The singleton list means exactly one repository id is sent.
			propertySchema.set("repositoryIds",
					Collections.singletonList(props.getProperty("repositoryId")));
			// The value is split on commas and empty tokens are dropped. For example,
			// "PersonAccount,,Group" gives the two names PersonAccount and Group.
			StringTokenizer entities=new StringTokenizer(props.getProperty("entityTypes"),",");
			// countTokens sizes the list before any token is consumed.
			List<String> entitieArr = new ArrayList<String>(entities.countTokens());
			while (entities.hasMoreTokens())
			{
				entitieArr.add(entities.nextToken());
			}
			propertySchema.set("applicableEntityTypeNames", entitieArr);
			// This call adds the property definition; the config session plays no part in it.
			laService.createSchema(root);

			// save all modified configuration objects
			cs.save(session, false);
			cs.discard(session);

		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is kept as the cause of the BuildException.
			throw new BuildException("Add LA properties failed.", e);
		} finally {
			try {
				if (cs != null)
					cs.discard(session);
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
