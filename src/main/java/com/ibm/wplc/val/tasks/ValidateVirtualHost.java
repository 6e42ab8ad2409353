package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import javax.management.ObjectName;

import org.apache.tools.ant.BuildException;

/**
 * Validates that the virtual host specified by the <code>name</code> attribute exists and sets the
 * <code>virtualHostVerified</code> property if it does.
 * <p>
 * Required attributes:
 * <ul>
 * <li><b>cell</b> - admin cell name.
 * <li><b>name</b> - name of the virtual host. Example: <code>"Email Notifier Host"</code>.
 * <li>Optional attributes:
 * <li><b>node</b> - node name that is the scope of the virtual host. If not specified, it will be scoped in the
 * cell/cluster.
 * <li><b>server</b> - server name that is the scope of the virtual host. If not specified, it will be scoped in the
 * cell/cluster.
 * </ul>
 * <p>
 * Example:
 * <p>
 * 
 * <pre>
 *       &lt;validate-vh  
 *        cell=&quot;WASCell&quot;           &lt;- required
 *        name=&quot;My Virtual Host&quot;   &lt;- required
 *        node=&quot;WASMode1&quot;          &lt;- optional
 *      server=&quot;Web01&quot;            &lt;- optional  
 * /&gt;
 * </pre>
 * 
 */
public class ValidateVirtualHost extends BaseSecurityValidate {

	@Override
	public void execute(ConnectionHelper connectionHelper, BeanProperties beanProperties) {
		String cell = beanProperties.getProperty("cell");
		String node = beanProperties.getProperty("node");
		String server = beanProperties.getProperty("server");
		String vhName = beanProperties.getProperty("name");
		Session session = null;
		ConfigService cs = null;
		ObjectName[] vhostList;

		try {
			session = new Session();
			// The host name is appended to the scope path, so for "WASCell" the path ends
			// ":VirtualHost=My Virtual Host".
			String scope = getScope(cell, node, server) + ":VirtualHost=" + vhName;
			cs = connectionHelper.getConfigServiceProxy();
			vhostList = cs.resolve(session, scope);

			// Only the existence case sets the property; absence leaves it unset and does not fail
			// the build.
			if (vhostList.length > 0) {
				System.out.println("VirtualHost: " + vhName + " exists in WAS");
				setProperty("virtualHostVerified", "true");
			} else {

				System.out.println("VirtualHost: " + vhName + " does not exit in WAS");
				// Returns before the discard below, so the session stays open on this path.
				return;
			}
			cs.discard(session);

		} catch (Exception e) {
			e.printStackTrace();
			// Lookup errors fail the build, unlike a missing host.
			throw new BuildException();
		}

	}
}
