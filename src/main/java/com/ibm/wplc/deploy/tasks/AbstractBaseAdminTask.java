/*
 * Collects deployment settings into a DynamicProfile as a default property set plus one property
 * set per resource, then runs an execution bean once per set. Sets come from the task's own
 * attributes, from nested resource elements built through createResource, and optionally from an
 * XML deploy file whose root element must carry the task's name. execute first records the path
 * separator, OS architecture and install location as global properties, then loads the deploy
 * file, then validates the default set and every other set, and only then calls executeTask.
 * executeTask picks the bean, connects locally or remotely, logs each set and hands that set's
 * properties to the bean.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.wplc.deploy.tasks.impl.AdminBean;
import com.ibm.wplc.deploy.tasks.utils.BaseAdminTaskLogger;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.wplc.deploy.tasks.utils.DynamicProfile;
import com.ibm.wplc.deploy.tasks.utils.ResourceHandler;
import com.ibm.wplc.deploy.tasks.utils.XMLHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.IntrospectionHelper;
import org.apache.tools.ant.Task;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class extends from org.apache.tools.ant.Task.
 */
public abstract class AbstractBaseAdminTask extends Task {

    /**
     * Appended to the install location by getConfigWorkDir, so a location of /opt/engine gives
     * /opt/engine/config/work/was/.
     */
    public static final String CONFIG_WORK_DIR_PATH_SEGMENT = "/config/work/was/";
    
    private static final String PATHSEPARATOR = "pathseparator";
    private static final String OS_ARCH_PROPERTY_NAME = "os.arch";
    private static final String OSARCH = "osarch";
    
    /**
     * When no attribute sets this, execute falls back to the EngineInstallLocation project
     * property and fails the build if that is also missing.
     */
    private String engineinstalllocation = null;
    private File deployfile = null;
    /**
     * When non-null, executeTask instantiates this class directly and builds no ConnectionHelper,
     * so the bean receives a null helper and the status wait is skipped.
     */
    private String beanClass = null;
    private String waspassword = null;
    private String wasuser = null;
    
    /**
     * Created lazily by getProfile; executeTask and readDeployFile read the field directly, which
     * works because execute calls getProfile before either runs.
     */
    protected DynamicProfile profile = null;
    
    
    /**
     * Ant calls this for a nested resource element: it opens a new property set and returns a
     * proxy implementing getInstanceInterface whose method calls go to a ResourceHandler given
     * that set's id.
     */
    public Object createResource() {
    	int id = getProfile().createNewPropertySet();
        ResourceHandler rh = new ResourceHandler(this, getProfile(), id);
        ClassLoader myClassloader = this.getClass().getClassLoader();
        Object dynaTaskProxy = Proxy.newProxyInstance(myClassloader, new Class[] { getInstanceInterface() }, rh);
        return dynaTaskProxy;
    }
    
	/**
	 * The order matters: globals are added first, then the deploy file adds its sets, then the
	 * default set is checked with the global rules and each other set with the instance rules, so
	 * an invalid set stops the build before any set executes.
	 */
	public void execute() throws BuildException {
        
        // Add path separator to global properties.

        this.getProfile().addGlobalProperty(PATHSEPARATOR, File.pathSeparator);

        // Read from the Ant project rather than System; a missing value is stored as an empty
        // string, so the osarch global is added on every run.
        String osArch = this.getProject().getProperty(OS_ARCH_PROPERTY_NAME);
        if(osArch == null) {
        	osArch = "";
        }
        this.getProfile().addGlobalProperty(OSARCH, osArch);
        
		// A value given through setEngineInstallLocation takes precedence over the project
		// property.
		if (engineinstalllocation == null) {
            engineinstalllocation = this.getProject().getProperty("EngineInstallLocation");
            if (engineinstalllocation == null) {
                throw new BuildException("'EngineInstallLocation' property must be set.");
            }
        }
		// A path that is missing or names a plain file fails the build.
		if (!(new File(engineinstalllocation)).isDirectory()) {
            throw new BuildException(
                "'EngineInstallLocation' property must be set to a directory location.  " +
                        engineinstalllocation + " is not a directory or does not exist.");
		}
        this.getProfile().addGlobalProperty("engineinstalllocation", engineinstalllocation);

        // The deploy file is optional, but once named it must be an existing regular file.
        if (deployfile != null) {
            if (deployfile.isFile()) {
                readDeployFile(deployfile);
            }
            else {
                throw new BuildException(deployfile.getAbsolutePath() + " is not a file or does not exist.");
            }
        }

        this.getProfile().loadDefaultPropertySet();
        validateGlobalAttributes();
        this.getProfile().loadFirstPropertySet();
        // The do-while checks the set loaded by loadFirstPropertySet before asking for the next,
        // so validateInstanceAttributes runs at least once.
        do {
            validateInstanceAttributes();
        } while (this.getProfile().loadNextPropertySet());
        
        this.executeTask();
    }
	
    public String getConfigEngineHome() {
		return engineinstalllocation;
    }

    public String getConfigWorkDir() {
        return this.getConfigEngineHome() + CONFIG_WORK_DIR_PATH_SEGMENT;
    }
    
    /**
     * Compares a lowercased prefix of os.name, so "OS/400" matches while any name not beginning
     * with "os/400" returns false.
     */
    protected boolean isISeries() {
	    boolean result = false;
	    	if (System.getProperty("os.name")
	     			.toLowerCase().startsWith("os/400"))
	            result = true;

	    return result;
	  } // isISeries()

    /**
     * For example, "Windows 10" lowercases to "windows 10", which starts with "win".
     */
    protected boolean isWindows() {
        boolean result = false;
        if (System.getProperty("os.name")
                .toLowerCase().startsWith("win"))
            result = true;

        return result;
    } // isWindows()

	
    public File getDeployfile() {
		return deployfile;
	}

	/**
	 * The resource proxies implement this interface, and readDeployFile uses its
	 * IntrospectionHelper to apply resource attributes.
	 */
	public abstract Class getInstanceInterface();
	
	public String getWaspassword() {
		return waspassword;
	}

	public String getWasuser() {
		return wasuser;
	}

	public void setDeployfile(File f) {
		deployfile = f;
	}

    /**
     * @param installLocation The engineinstalllocation to set.
     */
    public void setEngineInstallLocation(String installLocation) {
        engineinstalllocation = installLocation;
    }
    
    public void setTestBeanClass(String beanClass) {
    	this.beanClass = beanClass;
    }
    
	public void setWaspassword(String password) {
		waspassword = password;
	}

	public void setWasuser(String user) {
		wasuser = user;
	}
    
    /**
     * Uses Class.forName and the no-argument constructor; any failure, including a class that is
     * not an AdminBean, becomes a BuildException naming this task.
     */
    private AdminBean createAdminBean(String beanClassName) {
    	AdminBean adminBean = null;
    	try {
    		Class c = Class.forName(beanClassName);
    		adminBean = (AdminBean) c.newInstance();
    	} catch (Exception ex) {
    		throw new BuildException(
                    "Unable to instantiate execution bean for admin task, " +
                    this.getTaskName() + ".  Reason:  " + ex.getLocalizedMessage());
    	}
    	
    	return adminBean;
    }
    
    /**
     * Read only from the project property, never from a task attribute; executeTask calls this
     * only for remote connections.
     */
    private String getRemoteHost() throws BuildException {
        String host = this.getProject().getProperty("WasRemoteHostName");
        if (host == null) {
            throw new BuildException("Connection type is remote, but 'WasRemoteHostName' property is not defined.");
        }
        return host;
    }
    
    /**
     * Like the host, the port comes only from the project property and is passed on as a string.
     */
    private String getRemotePort() throws BuildException {
        String port = this.getProject().getProperty("WasSoapPort");
        if (port == null) {
            throw new BuildException("Connection type is remote, but 'WasSoapPort' property is not defined.");
        }
        return port;
    }
    
    /**
     * Any ConnectionType other than "local", ignoring case, counts as remote: "SOAP" is remote,
     * "LOCAL" is local, and an unset property means local.
     */
    private boolean isRemoteConnection() {
        boolean connTypeIsRemote = false;
        
        String connType = this.getProject().getProperty("ConnectionType");
        if (connType != null) {
            if (!connType.equalsIgnoreCase("local")) {
                connTypeIsRemote = true;
            }
        }
        
        return connTypeIsRemote;
    }
    
    /**
     * Each XML attribute value goes through the project's ${} expansion before IntrospectionHelper
     * calls the matching setter; an attribute with no setter makes setAttribute throw a
     * BuildException, which stops the load.
     */
    private void storeAttributes(Element elemTree, Object parentObject, IntrospectionHelper parentHelper) 
    {
        NamedNodeMap attrs = elemTree.getAttributes();
        for (int i = 0, len = attrs.getLength(); i < len; ++i) {
            Node attr = attrs.item(i);
            try {
                parentHelper.setAttribute(
                            this.getProject(), 
                            parentObject, 
                            attr.getNodeName(), 
                            this.getProject().replaceProperties(attr.getNodeValue())
                );
            } catch (BuildException be) {
                throw be;
            }
        }
    }

    /**
     * Stores all child elements on the given parent object.  This method
     * is similar to Ant's ProjectHelper.parseNested() method.
     */
    private void storeNestedElements(Element node, Object parentObject, 
                               IntrospectionHelper parentHelper)  
    {
                       
        // Depth-first: each child's object is created and filled with its attributes, text and own
        // children before storeElement attaches it, so the parent receives a fully configured
        // child.
        for (Element child = XMLHelper.getFirstChildElement(node);         
             child != null; 
             child
                 = XMLHelper.getNextSiblingElement(child)) 
        {                            
            String uri = node.getNamespaceURI();
            if (uri == null) {
                uri = "";
            }      
            // createElement finds the parent's create or add method for the child's name; a name
            // the parent does not support raises a BuildException.
            Object nestedParent = parentHelper.createElement(this.getProject(), parentObject, child.getNodeName());
            IntrospectionHelper nestedHelper = IntrospectionHelper.getHelper(nestedParent.getClass());
            storeAttributes(child, nestedParent, nestedHelper);
            storeText(child, nestedParent, nestedHelper);
            storeNestedElements(child, nestedParent, nestedHelper);
            parentHelper.storeElement(this.getProject(), parentObject, nestedParent, child.getNodeName());
        }                                                               
    }       
    
    /**
     * Stores the text value of the given element on the given parent
     * object.  This method is similar to Ant's  
     * ProjectHelper.parsePCDATA() method.
     */
    private void storeText(Element node, Object parentObject,
                               IntrospectionHelper parentHelper) 
    {
        // The element's text gets the same ${} property expansion as attribute values.
        String text = XMLHelper.getTextData(node);
        parentHelper.addText(this.getProject(), parentObject, this.getProject().replaceProperties(text));
    }
    
    /**
     * Without a test bean, the bean class comes from getAdminBean and a ConnectionHelper is built
     * either over a secured SOAP AdminClient using wasuser and waspassword, or in its no-argument
     * local form.
     */
    protected void executeTask() {    	
    	ConnectionHelper connHelper = null;
    	AdminBean adminBean = null;
		if (this.beanClass == null) {
	    	if (isRemoteConnection()) {
	    		Properties setup = new java.util.Properties();
	    		setup.setProperty("type", "SOAP");
				setup.setProperty("host", getRemoteHost()); 
	    		setup.setProperty("port", getRemotePort());
				setup.setProperty("securityEnabled", "true");
				setup.setProperty("username", this.getWasuser());
				setup.setProperty("password", this.getWaspassword());
				AdminClient adminClient = null;
				try {
					adminClient = AdminClientFactory.createAdminClient(setup);
				} catch (ConnectorException e) {
					throw new BuildException("Unable to create remote administration client:  " + e.getLocalizedMessage());
				}
				connHelper = new ConnectionHelper(adminClient);
	    	} else {
	    		connHelper = new ConnectionHelper();
	    	}
	    	adminBean = this.getAdminBean();
		} else {
			adminBean = this.createAdminBean(beanClass);
		}
    	adminBean.setProject(this.getProject());
    	
        // The logger visits the profile once for each set, just before that set runs.
        BaseAdminTaskLogger logger = new BaseAdminTaskLogger(this);
        logger.initialize();
    	// Walks the sets again from the first; the bean runs once per set with that set's
    	// properties, and on connected runs waitForStatus returns before the next set starts.
    	this.profile.loadFirstPropertySet();
    	do {
    		this.profile.accept(logger, null);
    		logger.complete();
	    	adminBean.execute(connHelper, this.profile.getProperties());  
	    	
                if (connHelper != null) {
	    	    String status = connHelper.waitForStatus();
	    	    System.out.println("Status = " + status);
                }
    	} while (this.profile.loadNextPropertySet());
    }   
    
    /**
     * Takes the last dot-separated token of the runtime class name, so a subclass com.x.Foo loads
     * com.ibm.wplc.deploy.tasks.impl.FooImpl.
     */
    protected AdminBean getAdminBean() {
    	// Get the class name of this task
    	StringTokenizer tokenizer = new StringTokenizer(this.getClass().getName().toString(), ".");
    	String taskClassName = null;
    	while (tokenizer.hasMoreTokens()) {
    		taskClassName = tokenizer.nextToken();
    	}
    	return createAdminBean("com.ibm.wplc.deploy.tasks.impl." + taskClassName + "Impl");
    }
    
    /**
     * Final, so every caller shares this one lazily created profile.
     */
    protected final DynamicProfile getProfile() {
    	if (this.profile == null) {
    		this.profile = new DynamicProfile();
    	}
    	
    	return this.profile;
    }
    
    /**
     * The root element's attributes configure the task itself; every child must be a resource
     * element, and each one opens a new property set made current before its attributes, text and
     * nested elements are stored.
     */
    protected void readDeployFile(File f) {    	
	    Element rootElem = XMLHelper.getFirstChildElement(XMLHelper.getDocumentTree(f.getAbsolutePath()));
	    if (rootElem == null) {
	    	// No root element.  Nothing is needed.
	    	return;
	    }
	    
		// The name check ignores case, so a task named foo accepts a FOO root but rejects bar.
		if (!rootElem.getLocalName().equalsIgnoreCase(this.getTaskName())) {
			throw new BuildException(
				    "Unexpected root node, '" + 
				    rootElem.getLocalName() + 
				    "', in deployment file, " + 
				    f.toString());	
		}
		
		// Get parent properties
        Object rootObject = this;
    	IntrospectionHelper rootHelper = IntrospectionHelper.getHelper(rootObject.getClass());
    	
    	// While the root attributes are stored, the task name reads "root(path)"; the original
    	// name is restored straight afterwards.
    	String origTaskName = this.getTaskName();
    	this.setTaskName(rootElem.getNodeName() + '(' + deployfile.getAbsolutePath() + ')');
    	storeAttributes(rootElem, rootObject, rootHelper);
    	this.setTaskName(origTaskName);
	    
	    // Loop through children
	    Element instanceElem = XMLHelper.getFirstChildElement(rootElem);
	    // Resource attributes are matched against the instance interface but applied to this task
	    // object.
	    IntrospectionHelper instanceHelper = IntrospectionHelper.getHelper(this.getInstanceInterface());
	    while (instanceElem != null) {
	    	if (!instanceElem.getLocalName().equalsIgnoreCase("resource")) {
	    		throw new BuildException(
	    			    "Unexpected node, '" + 
	    			    instanceElem.getLocalName() + 
	    			    "', in deployment file, " + 
	    			    f.toString());
	    	}
			int id = this.profile.createNewPropertySet();
			this.profile.setCurrentPropertySet(id);
		    
	    	// Get parent properties
	    	Object instanceObject = this;
	    	storeAttributes(instanceElem, instanceObject, instanceHelper);
	    	storeText(instanceElem, instanceObject, instanceHelper);
	    	storeNestedElements(instanceElem, instanceObject, instanceHelper);
	    	
	    	instanceElem = XMLHelper.getNextSiblingElement(instanceElem);
	    }
    }
    
	/**
	 * An attribute counts as set when the profile holds it either as an instance property of the
	 * current set or as a global property.
	 */
	protected void requireAttribute(String name) throws BuildException {
		if (this.getProfile().containsInstanceProperty(name) || 
				this.getProfile().containsGlobalProperty(name)) {
			return;
		}
		throw new BuildException("'" + name + "' attribute must be set.");
	}
	
	/**
	 * A relative name is resolved against the process working directory, as java.io.File does.
	 */
	protected void requireFile(String name) throws BuildException {
    	File f = new File(name);
		if (!f.isFile()) {
            throw new BuildException(f.getAbsolutePath() + " is not a file or does not exist.");
		}
	}
    
    /**
     * Only the credentials are checked here; overriding subclasses add their own checks and call
     * this method.
     */
    protected void validateGlobalAttributes() throws BuildException {
        if (this.getWasuser() == null) {
            throw new BuildException("'wasuser' property must be set.");
        }
        if (this.getWaspassword() == null) {
            throw new BuildException("'waspassword' property must be set.");
        }
    }
    
    /**
     * Called from execute once for each property set; it does nothing unless a subclass overrides
     * it.
     */
    protected void validateInstanceAttributes() throws BuildException {
    }
    
    
}
