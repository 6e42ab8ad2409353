package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * modify Java Virtual Machine config
 * using the configservice
 *
 *
 */
public class JavaVirtualMachineModifyImpl extends AbstractAdminBeanImpl {

	/**
	 * Updates the first JVM under the server's Java process definition. It writes both classpaths,
	 * appends any hprof, debug and generic JVM arguments that are missing, saves, and then
	 * reloads.
	 */
	@Override
	public void execute(ConnectionHelper connHelper, BeanProperties props) {
		String cell = props.getProperty("cell");
		String node = props.getProperty("node");
		String server = props.getProperty("server");
		String hprofArgs = props.getProperty("hprofArguments");
		String debugArgs = props.getProperty("debugArgs");
		String genericJVMArgs = props.getProperty("genericJvmArguments");
		String processDefTypeStr = props.getProperty("zosProcessDefType");

		Session session = new Session();
		ConfigService cs = null;

		try {
			String element = getScope(cell, node, server);

			cs = connHelper.getConfigServiceProxy();

			ObjectName javaProcessDef = null ;

			if (!isZos()) {
				String scope = getScope(cell,node, server);
				ObjectName[] temp = cs.resolve(session,scope + ":JavaProcessDef=");
				if (temp.length > 0)
					javaProcessDef = temp[0];
				else {
					System.out.println("No Java Process Definition defined");
					return;
				}
			} else {
				javaProcessDef = getZosJavaProcessDefId(cs, session, element,
					processDefTypeStr);
				if (javaProcessDef == null ) {
					System.out.println("No Java Process Definition defined");
					return;
				}
			}
			ObjectName[] vmi =
					cs.queryConfigObjects(session,javaProcessDef, ConfigServiceHelper
						.createObjectName(null, "JavaVirtualMachine"), null);

			// Returns without saving or reloading when the process definition has no
			// JavaVirtualMachine child.
			if (vmi.length <= 0) {
				System.out.println("No Java Virtual Machine defined at this scope");
				return;
			}

			AttributeList vmParmList = new AttributeList();

			// The two calls name classpath and bootClasspath in swapped order so that each
			// attribute is written once.
			super.doWork(connHelper, props,
					vmi[0], cs, "classpath","bootClasspath", null);

			super.doWork(connHelper, props,
					vmi[0], cs,"bootClasspath","classpath", null);
			cs.save(session, false);

			String hprof = "";

			//append the requested arguments where they are not already present
			hprof = (String)cs.getAttribute(session, vmi[0],"hprofArguments");
			if (hprof == null) hprof = "";
			// This is a substring check, so a request that already appears inside the current
			// value is skipped. For example, "-Xdebug" is skipped when the value is "-Xdebug
			// -Xnoagent". A null stored value is treated as empty.
			if (hprof.indexOf(hprofArgs)<0)
				vmParmList.add(new Attribute("hprofArguments", hprof + " " + hprofArgs));

			hprof = (String)cs.getAttribute(session, vmi[0],"debugArgs");
			if (hprof == null) hprof = "";
			if (hprof.indexOf(debugArgs)<0)
				vmParmList.add(new Attribute("debugArgs", hprof + " " + debugArgs));

			hprof = (String)cs.getAttribute(session, vmi[0],"genericJvmArguments");
			if (hprof == null) hprof = "";
			if (hprof.indexOf(genericJVMArgs)<0)
				vmParmList.add(new Attribute("genericJvmArguments", hprof + " " + genericJVMArgs));

			// If all three arguments are already present, the list is empty and no attribute
			// changes.
			cs.setAttributes(session, vmi[0], vmParmList);
			System.out.println("JVM modify success.");
			// save all modified configuration objects
			cs.save(session, false);

			// The reload runs only after the save succeeds. Any exception skips it.
			super.reload(connHelper, true);

		} catch (Exception e) {
			System.out.println("JVM modify fail.");
			e.printStackTrace();
			throw new BuildException(e);
		} finally {
			try {
				// This runs even after a save. If cs was never assigned it is null and the discard
				// is skipped.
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
