package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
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

/**
 * Validates the creation of a JDBC Provider in the WAS AdminConfig. This 
 * bean verifies that the provider exists, that every expected classpath 
 * is registered with it and that every other expected attribute is set 
 * to the expected value. If the JDBC provider was not found in the 
 * WAS environment, or if it was partially created and missing attributes, 
 * this class will fail. Note that it does not validate the order of 
 * the classpaths.
 *
 */
public class ValidateJDBCProvider extends AbstractAdminBeanImpl 
{
	/* (non-Javadoc)
	 * @see com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl#execute(com.ibm.wplc.deploy.tasks.utils.ConnectionHelper, com.ibm.wplc.deploy.tasks.utils.BeanProperties)
	 */
	public void execute(ConnectionHelper helper, BeanProperties parameters) 
	{
		boolean fail = false;
		String message;
		 // extract properties
		String cellName = parameters.getProperty("cell");
		String nodeName = parameters.getProperty("node");
		String serverName = parameters.getProperty("server");
		String jdbcName = parameters.getProperty("jdbcprovidername");
		String componentName = parameters.getProperty("componentName");
		// An empty task falls back to the create-jdbc-provider name so the status is still
		// recorded under a known task.
		String task = parameters.getProperty("task");
    	if (task.equals(""))
    		task = "create-jdbc-provider";

    	try 
    	{
    		Session session = new Session();
        	// The resolve pattern is the scope prefix followed by a JDBCProvider segment; only the
        	// first match is checked below.
        	String prefix = getScope(cellName, nodeName, serverName);

			ConfigService configService = helper.getConfigServiceProxy();
			String jdbcPattern = prefix + ":JDBCProvider=" + jdbcName;
			ArrayList<String> newClasspaths = new ArrayList<String>();
			ArrayList<String> missingClasspaths = new ArrayList<String>();
			ArrayList<String> badAttributeNames = new ArrayList<String>();
			ArrayList<String> wrongValueNames = new ArrayList<String>();
			ArrayList<String> foundValue = new ArrayList<String>();
			ArrayList<String> expectedValue = new ArrayList<String>();
			boolean hasClasspath = false;

			// resolve ObjectName of JDBC provider
			ObjectName[] jdbcNames = configService.resolve(session,jdbcPattern);
			
			// the provider must be present in WAS
			if (jdbcNames.length != 0)
			{
				// Get the ObjectName of the jdbc provider that was created
				ObjectName jdbcFound = jdbcNames[0];
			
				// key-value pairs from properties file
				String key;
				String property;
				String value;
				// create new AttributeList to hold the expected attributes
				// other than the classpaths
				AttributeList createdJDBCProviderAttributeList = new AttributeList();

				// iterate through the properties
				BeanProperties.PropertyIterator parIter = parameters.getPropertyIterator("attribute");
				// Counts how many of the name and value keys have been read for the current
				// attribute block, so the key scan can stop once both are seen.
				int test = 0;
		        while (parIter.hasMoreElements())
		        {
		        	// get all of the properties
		        	property = "";
		        	value = "";
					BeanProperties.KeyIterator attIter = parIter.getKeyIterator();
					while (attIter.hasMoreElements())
		            {
			        	key = attIter.getKey();
			        	if (key.equals("name"))
			        	{
			        		property = attIter.getValue();
			        		test++;
			        	}
		            	else if (key.equals("value"))
		            	{
		            		value = attIter.getValue();
		            		test++;
		            	}
		            	
		            		// Stops scanning keys once name and value are both read; any later
		            		// keys in the block are ignored.
		            		if (test == 2)
		            			break;
			            attIter.next();
		            }
					// if the attribute is a classpath, then add it to a List of classpaths
					// to validate agains that inside of WAS, otherwise add it to the
					// AttributeList
					if (property.equals("classpath"))
					{
						newClasspaths.add(value);
						hasClasspath = true;
					}
					else
					{
						createdJDBCProviderAttributeList.add(new Attribute(property, value));
					}
					// The counter must be reset before the next block, or the break above would
					// fire after a single key.
					test = 0;
					parIter.next();
		        }
		        // create a List of string classpaths that will hold the classpaths according to the order in WAS
		        ArrayList<String> wasClasspaths = new ArrayList<String>();
		        // Validate the classpaths in WAS to the ones in the properties file
		        if (hasClasspath)
		        {
		
		        	// Fetched only when at least one classpath was expected; otherwise
		        	// wasClasspaths stays empty.
		        	wasClasspaths = (ArrayList<String>)configService.getAttribute(session, jdbcFound, "classpath");
					property = "";
			        value = "";

					// Each expected path must appear somewhere in the WAS list; order and extra
					// WAS entries are ignored, and duplicates are checked once each.
					for (String newPath : newClasspaths)
					{
						boolean findPath = false;
						for (String oldPath : wasClasspaths)
						{
							if (newPath.equals(oldPath))
							{
								findPath = true;
								break;
							}
						}
						if (!findPath)
						{
							fail = true;
							missingClasspaths.add(newPath);
						}
					}
		        }

				// iterate through the list and get the attribute value from WAS
				// and compare it against the respective value of the attribute
				// from the properties file
				for (Attribute prop : createdJDBCProviderAttributeList.asList())
				{
					try
					{
						// An attribute name unknown to the provider type throws
						// InvalidAttributeNameException, handled below as a bad attribute rather
						// than aborting the whole check.
						Object rawValue = configService.getAttribute(session, jdbcFound, prop.getName(), true);
						String attValue = (rawValue == null) ? null : rawValue.toString();
						
						// Compares the expected string against the WAS value; a null WAS value
						// counts as a mismatch.
						if (!prop.getValue().equals(attValue))
						{
							fail = true;
							wrongValueNames.add(prop.getName());
							// wrongValueNames, expectedValue and foundValue are appended together
							// so the report below can walk them in step.
							expectedValue.add((String) prop.getValue());
							foundValue.add(attValue);
						}
					}
					catch (InvalidAttributeNameException iane)
					{
						fail = true;
						badAttributeNames.add(prop.getName());
					}
				}
				// One report covers every failure kind, since each check adds to its own list
				// instead of stopping at the first error.
				if (fail == true)
				{
	
					StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_FAIL");
					System.out.println("JDBC Provider has failed Validation.");
					message = "The JDBC Provider " + jdbcName + " was present in ";
					message += "WAS but had the following errors:";
					System.out.println(message);
					if (!missingClasspaths.isEmpty())
					{
						System.out.println("The following classpaths were expected but were not included in WAS:");
						Iterator<String> missing = missingClasspaths.iterator();
						while (missing.hasNext())
						{
							System.out.println("   " + missing.next());
						}
						System.out.println("The following is a list of all the classpaths that were registered with the provider in WAS:");
						Iterator<String> present = wasClasspaths.iterator();
						while (present.hasNext())
						{
							System.out.println("   " + present.next());
						}
					}
					if (!badAttributeNames.isEmpty())
					{
						System.out.println("The following attributes were expected but are not valid jdbc provider attributes in WAS and were not created.");
						Iterator<String> badAtt = badAttributeNames.iterator();
						while (badAtt.hasNext())
						{
							System.out.println("   " + badAtt.next());
						}
					}
					if (!wrongValueNames.isEmpty())
					{
						System.out.println("The following attributes were present in WAS but were set to the incorrect value:");
						// These iterators advance in lockstep with badValues; the three lists
						// always have the same length.
						Iterator<String> expected = expectedValue.iterator();
						Iterator<String> found = foundValue.iterator();
						System.out.println("---------------------------");
						Iterator<String> badValues = wrongValueNames.iterator();
						while (badValues.hasNext())
						{
							System.out.println("   Attribute: " + badValues.next());
							System.out.println("   Expected Value: " + expected.next());
							System.out.println("   Actual Value: " + found.next());
							System.out.println("---------------------------");
						}
						
					}
				}
				else
				{
					StatusWriter.writeStatus(this,parameters, task, componentName, "TEMP_OK");
					System.out.println("The JDBC Provider " + jdbcName + " has been validated.");
				}
			}
			else
			{
				StatusWriter.writeStatus(this, parameters, task,componentName, "TEMP_FAIL");
				System.out.println("JDBC Provider has failed validation.");
				System.out.println("JDBC Provider " + jdbcName + " is not present in WAS.");
			}
			// The session is discarded only on the normal path; an exception skips it.
			configService.discard(session);
        } 
    	catch (Exception e)
    	{
			// Any exception, including a missing or empty task property before the try, ends as
			// unknown rather than a pass or fail.
			StatusWriter.writeStatus(this,parameters, task,componentName, "TEMP_UNKNOWN");
			System.out.println("JDBC Provider " + jdbcName + " validation process has failed.");
			System.out.println("Setting task status to UNKNOWN.");
			e.printStackTrace();
		} 
	}
}
