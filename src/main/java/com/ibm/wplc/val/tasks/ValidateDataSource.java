/*
 * Checks that a JDBC data source was created as the task properties describe. It resolves the data
 * source under the configured scope and provider. It then compares each requested "attribute"
 * entry with the live attribute, and each "customproperty" entry with the J2EE resource property
 * of the same name. Mismatches from both passes are collected into lists, and the status is
 * written only after both passes finish. StatusWriter records TEMP_OK or TEMP_FAIL, or
 * TEMP_UNKNOWN when an exception reaches the outer catch.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.InvalidAttributeNameException;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.val.tasks.utils.StatusWriter;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class ValidateDataSource extends AbstractAdminBeanImpl {

	@Override
	public void execute(ConnectionHelper connectionHelper,
			BeanProperties props) {


		String cellName = props.getProperty("cell");
		String nodeName = props.getProperty("node");
		String serverName = props.getProperty("server");
		String componentName = props.getProperty("componentName");
		String providerName = props.getProperty("jdbcprovidername");


		String dataSourceName = props.getProperty("datasourcename");
		String wplcTaskId = props.getProperty("task");
		// Stays true only when there are no "attribute" and no "customproperty" entries. It then
		// chooses the success message that reports a plain existence check instead of a full
		// validation.
		boolean noAttributes = true;

		// An empty task id falls back to "create-datasource". That id is what StatusWriter records
		// and what the UNKNOWN message prints.
		if(wplcTaskId.equals("")) {
			wplcTaskId = "create-datasource";
		}

		try {
			Session configSession = new Session();
			String baseScope = getScope(cellName, nodeName, serverName);
			ConfigService configServiceProxy = connectionHelper.getConfigServiceProxy();
			// Builds a containment path of the form scope + ":JDBCProvider=P:DataSource=D". The
			// custom property lookup below extends this same string to reach the properties under
			// this data source.
			String searchString = baseScope + ":JDBCProvider="+providerName + ":DataSource="+dataSourceName;
			ObjectName[] dataSourceList = configServiceProxy.resolve(configSession, searchString);
			
			
			// Only the first resolved data source is checked. An empty result goes to the branch
			// at the end that reports the data source as missing.
			if(dataSourceList.length != 0) {
				ObjectName dataSource = dataSourceList[0];
				

				
				String attributeName = "";
				String attributeVal = "";

				
				AttributeList attrList = new AttributeList();

				

				BeanProperties.PropertyIterator attributeIterator = props.getPropertyIterator("attribute");

				int propertyCount = 0;

				// Each "attribute" entry becomes one Attribute in attrList. If an entry has no
				// "name" or no "value" key, that part stays an empty string because both are reset
				// at the top of the loop.
				while (attributeIterator.hasMoreElements()){
					noAttributes = false;
					attributeName = "";
					attributeVal = "";
					BeanProperties.KeyIterator attrIter = attributeIterator.getKeyIterator();

					while (attrIter.hasMoreElements()){

						String propertyKey = attrIter.getKey();

						if (propertyKey.equals("name")){
							attributeName = attrIter.getValue();
							propertyCount++;
						}
						else if (propertyKey.equals("value")){
							attributeVal = attrIter.getValue();
							propertyCount++;
						}

						// propertyCount rises on each "name" or "value" key. Reaching 2 ends the
						// scan of this entry early, so later keys in the entry are never read.
						if(propertyCount == 2)
						{
							break;
						}

						// Advancing here is what moves the inner loop forward. The break above
						// skips this step because the entry is already complete.
						attrIter.next();

					}
					attrList.add(new Attribute(attributeName, attributeVal));
					// The break leaves the count at 2, so it must be reset before the next entry
					// is parsed.
					propertyCount = 0;
					attributeIterator.next();
				}
				
				boolean failure = false;
				ArrayList<String> failProps = new ArrayList<String>();
				ArrayList<String>failExp = new ArrayList<String>();
				ArrayList<String> failAct = new ArrayList<String>();
				ArrayList<String> failNames = new ArrayList<String>();

				for (Attribute attr : attrList.asList()){
					try {
						Object actualObj = configServiceProxy.getAttribute(
										configSession, 
										dataSource, 
										attr.getName(), 
										true);
						// The live value is compared as text, so an attribute held as an integer
						// 10 matches an expected "10". A null live value never equals the expected
						// string, so it is recorded as a mismatch and shown as null.
						String actualVal = (actualObj == null) ? null : actualObj.toString();
						if (!attr.getValue().equals(actualVal)){

							failure = true;


							failProps.add(attr.getName());
							failExp.add((String)attr.getValue());
							failAct.add(actualVal);

						}

					} catch (InvalidAttributeNameException e) {

						// A name the data source type does not define goes to failNames instead of
						// the mismatch lists. It is reported later as something to specify as a
						// custom property.
						failure=true;

						failNames.add(attr.getName());

					}
				}

				
				// Custom property failures are kept in one list of missing names and three
				// parallel lists of name, expected value and actual value.
				boolean failureCustom = false;
				ArrayList<String> failCustMissing = new ArrayList<String>();
				ArrayList<String> failCustNames = new ArrayList<String>();
				ArrayList<String> failCustExp = new ArrayList<String>();
				ArrayList<String> failCustAct = new ArrayList<String>();

				propertyCount = 0;
				String propertyName = "";
				String propertyVal = "";

				
				BeanProperties.PropertyIterator customPropertyIterator = props.getPropertyIterator("customproperty");

				// Each "customproperty" entry is parsed the same way as the attribute entries. It
				// then marks noAttributes false, so the success message reports a full validation.
				while (customPropertyIterator.hasMoreElements()){

					noAttributes = false;
					propertyName = "";
					propertyVal = "";

					BeanProperties.KeyIterator propIter = customPropertyIterator.getKeyIterator();

					while(propIter.hasMoreElements()){
						String propertyKey = propIter.getKey();

						if(propertyKey.equals("name")){
							propertyName= propIter.getValue();
							propertyCount++;
						}
						else if(propertyKey.equals("value")) {
							propertyVal = propIter.getValue();
							propertyCount++;
						}
						//short circuit the loop once both desired properties are found
						if(propertyCount == 2){
							break;
						}
						propIter.next();

					}

					//placeholder for name/value pair objectname
					propertyCount = 0;
					ObjectName propertyObj = null;

					// All resource properties under the data source are resolved again for each
					// custom property entry, and then matched by their "name" attribute.
					ObjectName[] propsList = configServiceProxy.resolve(configSession, 
											searchString+":J2EEResourcePropertySet=:J2EEResourceProperty=");
					for (int i = 0; i < propsList.length; i++){
						ObjectName candidateObj = propsList[i];
						String[] name = new String[1];
					    name[0]= "name";
						AttributeList candidateAttrs = configServiceProxy.getAttributes(configSession,
								candidateObj,
								name,
								true);

						String candidateName = (String) ConfigServiceHelper.getAttributeValue(candidateAttrs, "name");

						// The loop has no break, so when several properties share the name, the
						// last one resolved is the one whose value is checked.
						if(candidateName.equals(propertyName)){
							propertyObj = candidateObj;
						}
					}

					if(propertyObj != null){
						String actualVal = (String)configServiceProxy.getAttribute(configSession,
								propertyObj,"value",
								true);
						if (!actualVal.equals(propertyVal)){
							failureCustom = true;
							failCustNames.add(propertyName);
							failCustExp.add(propertyVal);
							failCustAct.add(actualVal);
						}

					} 
					else
					{
						// A requested property that no resolved property matches by name is
						// reported as missing, not as a wrong value.
						failureCustom=true;
						failCustMissing.add(propertyName);
					}

					customPropertyIterator.next();

				}

				// A failure in either pass writes TEMP_FAIL and prints each non-empty group. The
				// parallel lists are always appended together, so their iterators advance in step.
				if(failure || failureCustom)	{
					StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
					System.out.println("Create Datasource has failed.");
					System.out.println("Datasource exists but there were errors:");

					if(!failProps.isEmpty()){
						System.out.println("The expected attributes did not match the actual attributes: ");
						
						Iterator<String> attrNameIt = failProps.iterator();
						Iterator<String> attrExpIt = failExp.iterator();
						Iterator<String> attrActIt = failAct.iterator();
						System.out.println("---------------------------");

						while(attrNameIt.hasNext()){
							System.out.println("     Attribute: " + attrNameIt.next());
							System.out.println("     Expected Value: " + attrExpIt.next());
							System.out.println("     Actual Value: " + attrActIt.next());
							System.out.println("---------------------------");
						}
					}

					if(!failCustMissing.isEmpty()) {
						System.out.println("The following custom properties were expected but were not" +
								"detected in WAS: ");
						Iterator<String>custNameList = failCustMissing.iterator();
						System.out.println("---------------------------");

						while(custNameList.hasNext()){
							System.out.println("   "+custNameList.next());
							System.out.println("---------------------------");

						}
					}

					if(!failCustNames.isEmpty()) {
						System.out.println("The following custom properties were detected in WAS with" +
								" the incorrect values:");
						Iterator<String> nomIt = failCustNames.iterator();
						Iterator<String> expIt = failCustExp.iterator();
						Iterator<String> actIt = failCustAct.iterator();

						System.out.println("---------------------------");

						while(nomIt.hasNext()){
							System.out.println("   Property: " + nomIt.next());
							System.out.println("   Expected Value: " + expIt.next());
							System.out.println("   Actual Value: " + actIt.next());
							System.out.println("---------------------------");
						}

					}

					if(!failNames.isEmpty()) {
						System.out.println("The following attributes were expected but are not valid " +
								"datasource attributes in WAS and therefore were not created.  " +
								"These attributes should be specified as custom properties:");
						Iterator<String> nameIt = failNames.iterator();
						System.out.println("---------------------------");

						while(nameIt.hasNext()){
							System.out.println("   "+nameIt.next());
							System.out.println("---------------------------");
						}
					}
				}
				else
				{
					// Reached only when every requested attribute and custom property matched.
					StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_OK");
					if(noAttributes){
						System.out.println("Existence of datasource "+dataSourceName+" has been validated.");
					}
					else{
						System.out.println("Datasource "+dataSourceName + " was found in WAS and its attributes " +
								"and custom properties have been validated.");
					}
				}

			}
			else{
				// No data source resolved at the given path, so validation fails before any
				// attribute is read.
				StatusWriter.writeStatus(this, props, wplcTaskId, componentName, "TEMP_FAIL");
				System.out.println("Datasource creation has failed validation.");
				System.out.println("DataSource " + dataSourceName +" does not exist.");
			}
			// The session is discarded only on this normal path; the catch below does not discard
			// it.
			configServiceProxy.discard(configSession);
		}
		catch (Exception e) {
			// Any exception, whether from resolving, reading attributes or writing status, ends
			// validation as TEMP_UNKNOWN and prints the stack trace.
			StatusWriter.writeStatus(this, props,wplcTaskId, componentName, "TEMP_UNKNOWN");
			System.out.println("Create datasource validation process has failed.");
			System.out.println("Setting " + wplcTaskId+ " status to UNKNOWN.");
			e.printStackTrace();
		} 
	}
}
