/*
 * Installs, redeploys or uninstalls an enterprise application from the command line, either
 * through a local AppManagement implementation or through the AppManagement MBean over an
 * AdminClient. main sets up tracing and turns the arguments into an option table with
 * parseCmdLine. That table is checked against the names built by createOptionsText, filled with
 * defaults, and handed to prepareApp. prepareApp reads the archive into an
 * AppDeploymentController, writes command-line settings into its options, prints a security policy
 * comparison and walks the deployment tasks interactively or in batch. It then saves the results
 * as the preferences for performInstall. Completion events from either path arrive at
 * appEventReceived, which sets workDone for the remote polling loop or notifies waitObject for the
 * blocking local wait turned on by osgimain.
 */
package com.ibm.wplc.deploy.tasks.utils;

import com.ibm.ejs.ras.ManagerAdmin;
import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ejs.util.deployment.deploywrapper.DeployOptions;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.application.AppConstants;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementFactory;
import com.ibm.websphere.management.application.AppNotification;
import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentMessages;
import com.ibm.websphere.management.application.client.AppDeploymentTask;
import com.ibm.websphere.management.application.client.AppDeploymentTaskMessages;
import com.ibm.ws.management.application.AppUtils;
import com.ibm.ws.management.application.client.DefaultBinding;
import com.ibm.ws.management.application.client.DefaultBindingHelper;
import com.ibm.ws.management.application.dfltbndngs.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Acts as both the local AppNotification listener and a JMX NotificationListener;
 * handleNotification unwraps JMX events and forwards them to appEventReceived, so the local and
 * remote paths share one completion handler.
 */
public class InstallApp implements AppNotification.Listener, NotificationListener {

		/**
		 * Option names are matched against the argument text after its leading dash; parseCmdLine
		 * stores INTERACTIVE, API, PREPAREONLY and USEJMX as Boolean true without reading a value
		 * after them.
		 */
		public static final String INTERACTIVE = "interactive";
		public static final String API = "api";
		public static final String PREPAREONLY = "prepareonly";
		public static final String USEJMX = "usejmx";
		/**
		 * HOST, PORT and TYPE are filled with the matching *_DEFAULT values only when -usejmx is
		 * given; TYPE is the conntype key that performInstall reads to choose between local and
		 * remote installation.
		 */
		public static final String HOST = "host";
		public static final String PORT = "port";
		public static final String TYPE = "conntype";
		public static final String HOST_DEFAULT = "localhost";
		public static final String PORT_DEFAULT = "8880";
		public static final String TYPE_DEFAULT = "SOAP";
                /**
                 * Answers compared ignoring case by patchAppDeploymentController; for a yes/no
                 * option, any other text leaves that application option unset.
                 */
                public static final String CMDLINE_YES   = "yes";
		public static final String CMDLINE_NO   = "no";
                /**
                 * Serves as both a task name and an option key: in batch mode getTasks finds the
                 * controller task with this name and copies the option value into the last column
                 * of each of its data rows.
                 */
                public static final String BACKENDID_OPTION = "BackendIdSelection";


		/* System properties used to configure command-line tracing. */

		public static final String TRACE_PROP = "com.ibm.ejs.ras.traceString";
		/**
		 * setTrace reads TRACE_PROP as the trace specification and, when TRACE_FILE_PROP is also
		 * set, sends trace output to that file instead of stdout.
		 */
		public static final String TRACE_FILE_PROP = "com.ibm.ejs.ras.traceFile";		
        
		/**
		 * Names a properties file mapping module+descriptor keys to targets; it is merged into the
		 * moduleToServer application option, and parseCmdLine demands it whenever -api is used.
		 */
		public static final String MODULESERVER = "moduleserverfile";
		public static final String TIMEOUT = "timeout"; //wait for x sec for jmx events, default 300
		/**
		 * Seconds that waitForTimeout polls for the completion event on the remote path; polling
		 * moves in 5-second steps, so the real wait is a little longer.
		 */
		public static final int TIMEOUT_DEFAULT = 300 ;
		/**
		 * UI string bundle file
		 */ 
	
		public static ResourceBundle resBundle = null;
        /**
         * Set only by osgimain; while true, local install, redeploy and uninstall block on
         * waitObject until appEventReceived notifies it or MAX_WAIT_TIME passes. Being static, it
         * stays set for every later instance in the same JVM.
         */
        public static boolean bOSGIWAIT = false ;
        /**
         * Milliseconds handed to Object.wait, so a blocked local operation waits at most ten
         * minutes for its completion notification.
         */
        public static final long MAX_WAIT_TIME        = 600000;   // 10 * 60 * 1000

		/**
		 * UI Trace stuff
		 */

		//Admin Trace.
		public static TraceComponent tc = Tr.register(InstallApp.class,
				"Admin",
				"com.ibm.ws.management.resources.AppDeploymentMessages");

		/**
		 * Parallel vectors filled by createOptionsText: lSide holds option names and rSide the
		 * help text at the same index. parseCmdLine also uses lSide as the list of accepted option
		 * names.
		 */
		public static Vector lSide, rSide ; //Used for display purposes of CL arg names

      
		//======================================================================
		// Main.
		//======================================================================
		public static void main(String[] args) throws Exception {

                    // No arguments, or an empty first argument, prints usage and exits with status
                    // 0 before any tracing or parsing happens.
                    if(args.length<1 || args[0].equals("")) {
                    	displayHelp();
                    	System.exit(0);  
                    }

                    // Tracing is configured before parsing so the trace checks inside parseCmdLine
                    // already see the requested settings.
                    setTrace();

                    // The bundle must be loaded before parseCmdLine, which prints a message from
                    // it when it echoes the parsed options.
                    resBundle = AppUtils.getBundle(null) ;

			// args[0] is handed to the constructor as the application name; the archive path
			// itself is read later from the -original.ear.location option, and option parsing
			// starts at args[1].
			String earLocation = args[0];//Mandatory

			// Get the command line options
			Hashtable options = parseCmdLine(args);

			dbg("");
			dbg(AppUtils.getMessage(resBundle,"ADMA6001I"));

			// The new ConnectionHelper supplies the AdminClient and AppManagement proxy used by
			// the JMX and remote code paths.
			InstallApp install = new InstallApp(earLocation, options, new ConnectionHelper());
			// prepareApp drives the rest of the run; any failure inside it ends the JVM through
			// errorAndExit.
			install.prepareApp();
		}

	
        
        /**
         * Same as main, but first sets bOSGIWAIT so local operations block until their completion
         * notification or the ten-minute limit before returning.
         */
        public static void osgimain(String[] args) throws Exception {
          bOSGIWAIT = true;
          main(args);
        }

		/**
		 * Configures client tracing only when TRACE_PROP holds non-blank text; an absent or
		 * whitespace-only value returns without changing any trace settings.
		 */
		public static void setTrace() {

			String traceString = System.getProperty(TRACE_PROP);
			if (traceString != null) {
				if(traceString.trim().equals("")) {
					return;
				}
			}  else     {
				return;
			}

			// The destination defaults to stdout and switches to the named-file form only when the
			// trace file property is present; that file name is passed along either way.
			String traceDest = "stdout";

			String traceFile =System.getProperty(TRACE_FILE_PROP);

			if (traceFile != null) {
				traceDest = "named file";
			}

			ManagerAdmin.configureClientTrace(traceString,traceDest,traceFile,true,null,false);

		}      



		/** 
		 * Function to display stuff during runtime for the InstallApp application
		 */

		public static void dbg(Object o) {
			// Every progress line, option echo, prompt hint and error goes to standard output
			// through here, printed with the object's toString, so Hashtables and Preferences
			// print whole.
			System.out.println(o);
		}


		/**
		 * Prints the message and ends the JVM with status -1, so code after a call never runs;
		 * callers rely on this instead of returning after an error.
		 */
		public static void errorAndExit(String s) {
			dbg(s);
			System.exit(-1);
		}

		/**
		 * Function to print usage text to user. 
		 */

		public static void createOptionsText(boolean bTkHashList) {

			// lSide is always rebuilt so repeated calls do not duplicate names; rSide is only
			// replaced when help text is wanted, so with bTkHashList true the previous rSide,
			// possibly null, is left as it was.
			lSide = new Vector(); // Mandatory

			if(!bTkHashList)
					rSide = new Vector();

			// Each name is followed by its help text under the same condition, which keeps both
			// vectors index-aligned for displayHelp.
			lSide.addElement("original.ear.location");
			if(!bTkHashList)
			rSide.addElement("earfilepath (must be specified)");

			lSide.addElement("installed.ear.destination");
			if(!bTkHashList)
			rSide.addElement("destination_folder (must be specified and must be an absolute path.");

			lSide.addElement("was.install.root");
			if(!bTkHashList)
			rSide.addElement(" -- deprecated");

			lSide.addElement("config.root");
			if(!bTkHashList)
			rSide.addElement(" -- deprecated");

			lSide.addElement("cell.name") ;
			if(!bTkHashList)
			rSide.addElement("cell (default is hostname)") ;

			lSide.addElement("node.name") ;
			if(!bTkHashList)
			rSide.addElement("node (default is hostname)") ;

			lSide.addElement("server.name") ;
			if(!bTkHashList)
			rSide.addElement("server (default is server1)") ;

			lSide.addElement("cluster.name") ;
			if(!bTkHashList)
			rSide.addElement("cluster") ;

			lSide.addElement(MODULESERVER);
			if(!bTkHashList)
			rSide.addElement("a properties file specifying module to server relations in format <moduleURI+ddURI=WebSphere:cell=cellName,server=serverName>");

			lSide.addElement(HOST);
			if(!bTkHashList)
			rSide.addElement("host name used for -" + USEJMX + " option, default is localhost");

			lSide.addElement(PORT);
			if(!bTkHashList)
			rSide.addElement("port num used for -" + USEJMX + " option, default is 8880");

			lSide.addElement(TYPE);
			if(!bTkHashList)
			rSide.addElement("connection type used for -" + USEJMX + " option, default is SOAP");

			lSide.addElement(TIMEOUT);
			if(!bTkHashList)
			rSide.addElement("timeout (sec) to wait for JMX events, default is " + TIMEOUT_DEFAULT + ", -1 for no timeout");
            
            lSide.addElement( "copy.sessionmgr.servername" );
            if(!bTkHashList)
            rSide.addElement( "specifies the server name from " + 
            				  " which the install logic copies session manager settings into " + 
            				  " the app's deployment.xml" );

			// The "-----" rows only separate groups in the help listing, but because they are
			// added to lSide they are also part of the accepted-name list.
			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;

			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;

			// interactive, api, prepareonly, usejmx and systemApp take no value in parseCmdLine;
			// the yes/no options listed after them each consume the following argument.
			lSide.addElement(INTERACTIVE);      
			if(!bTkHashList)
			rSide.addElement("(allows user to enter binding information)");

			lSide.addElement(API);      
			if(!bTkHashList)
			rSide.addElement("(calls AppManagement MBean api directly)");  

			lSide.addElement(PREPAREONLY);
			if(!bTkHashList)
			rSide.addElement("(only collects binding information, does not perform install, ignored in noninteractive mode)");

			lSide.addElement(USEJMX);
			if(!bTkHashList)
			rSide.addElement("(performs installation by calling AppManagementMBean)");      

			lSide.addElement("systemApp");
			if(!bTkHashList)
			rSide.addElement("(specifies the application to be installed is a system application");    

			lSide.addElement("preCompileJSPs");
			if(!bTkHashList)
			rSide.addElement("yes/no (specifies if preCompile-JSP should be run during update)");    
            
            lSide.addElement("depl.extension.reg");
            if(!bTkHashList)
            rSide.addElement("(specifies location of properties file for deployment extensions)");
            
            lSide.addElement("useMetaDataFromBinary");
            if(!bTkHashList)
            rSide.addElement(" yes/no (specifies useMetadataFromBinaries from deployment.xml"); 

            
            lSide.addElement("distributeApp");
            if(!bTkHashList)
            rSide.addElement(" yes/no (specifies isDistributionEnabled from deployment.xml");          

            
            lSide.addElement("zeroBinaryCopy");
            if(!bTkHashList)
            rSide.addElement(" yes/no (specifies zero bin copy. Implicitly means useMetdataFromBin=true and enableDistrib=false");          

            lSide.addElement("zeroEarCopy");
            if(!bTkHashList)
            rSide.addElement(" yes/no (specifies zero ear copy. Implicitly means enableDistrib=false");                     
            
			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;
      
			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;
      
			// redeploy and its two ignore flags take no value; prepareApp reads the archive for
			// redeployment only when redeploy is set and redeploy.ignore.old is not.
			lSide.addElement("redeploy");      
			if(!bTkHashList)
			rSide.addElement(" specifies the reinstall / upgrade operation");    
      
			lSide.addElement("redeploy.ignore.old");      
			if(!bTkHashList)
			rSide.addElement(" specifies that bindings from the older version are ignored during reinstall operation");    

			lSide.addElement("redeploy.ignore.new");      
			if(!bTkHashList)
			rSide.addElement(" specifies that bindings from the newer version are ignored during reinstall operation if the older ones exist");    
            
			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;

			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;
      
			// These defaultbinding.* names are not read by this class directly;
			// createPrefsForController passes the whole option table to DefaultBindingHelper when
			// default bindings are enabled.
			lSide.addElement("usedefaultbindings");
			if(!bTkHashList)
			rSide.addElement(" yes/no (runs default binding generator)");    
      
			lSide.addElement("defaultbinding.datasource.jndi");      
			if(!bTkHashList)
			rSide.addElement("jndi_name (specifies JNDI name for default datasource)");    
      
			lSide.addElement("defaultbinding.datasource.username");      
			if(!bTkHashList)
			rSide.addElement("user_name (specifies user name for default datasource)");    
      
			lSide.addElement("defaultbinding.datasource.password");      
			if(!bTkHashList)
			rSide.addElement("password (specifies password for default datasource)");    
      
			lSide.addElement("defaultbinding.cf.jndi");            
			if(!bTkHashList)
			rSide.addElement("jndi_name (specifies JNDI name for default connection factory)");    
      
			lSide.addElement("defaultbinding.cf.resauth");      
			if(!bTkHashList)
			rSide.addElement("resauth (resauth for connection factory -PerConnFact or Container)");
            
      
			lSide.addElement("defaultbinding.ejbjndi.prefix");
			if(!bTkHashList)
			rSide.addElement("prefix (specifies prefix for JNDI name of EJBs)");
            
			lSide.addElement("defaultbinding.virtual.host");                  
			if(!bTkHashList)
			rSide.addElement("vhost_name (default name for virtual host)");    

			lSide.addElement("defaultbinding.force");
			if(!bTkHashList)
			rSide.addElement("(specifies whether to override current bindings)");    
      
			lSide.addElement("defaultbinding.strategy.file");      
			if(!bTkHashList)
			rSide.addElement("filename (specifies custom strategy file)");    
      
			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;

			lSide.addElement("-----") ;
			if(!bTkHashList)
			rSide.addElement("----- -----") ;

			// deployejb becomes a Boolean application option, while the deployejb.* values are
			// gathered into a separate deployejb.options table by patchAppDeploymentController.
			lSide.addElement("deployejb");
			if(!bTkHashList)
			rSide.addElement("yes/no (specifies if EJBDeploy should be run during install)");    
      
			lSide.addElement("deployejb.dbtype");      
			// The help line lists the database types DeployOptions reports at the moment help is
			// shown, not a fixed list.
			if(!bTkHashList)
			rSide.addElement("(database type " + getDBTypes() + " default:" + AppConstants.APPDEPL_DEPLOYEJB_DBTYPE_OPTION_DEFAULT + ")");    
      
			lSide.addElement("deployejb.dbschema");      
			if(!bTkHashList)
			rSide.addElement("(database schema, default:)");    
            
			lSide.addElement("deployejb.classpath");      
			if(!bTkHashList)
			rSide.addElement("(extra classpath used in EJBDeploy)");   
      
			lSide.addElement("deployejb.rmic");      
			if(!bTkHashList)
			rSide.addElement("(extra RMIC options to be used during EJBDeploy)");    

                    lSide.addElement(BACKENDID_OPTION);
			if(!bTkHashList)
			rSide.addElement("(specified backendId options for EJBModule)");
                    
                    lSide.addElement("classLoaderPolicy");
			if(!bTkHashList)
			rSide.addElement("(specified use common classloader single/multiple, default is multiple)");

                    lSide.addElement("validateinstall");
	            if(!bTkHashList)
		    rSide.addElement("(specifed validateinstall off, warn, fail, default is off)");

                    lSide.addElement("filepermission");
	            if(!bTkHashList)
		    rSide.addElement("(specified filepermission, default is .*\\.dll=755#.*\\.so=755#.*\\.a=755#.*\\.sl=755"); 

                 lSide.addElement("classLoadingMode");
	            if(!bTkHashList)
		     rSide.addElement("(specified use PARENT_FIRST/PARENT_LAST");

		}


		/**
		 * Function to return possible db types for the ejbdeploy command
		 */
		 public static String getDBTypes() {
			 // Joins the types into a bracketed, comma-separated list; for two types A and B the
			 // result is "[A, B]", and an empty array gives "[]".
			 String strDBTypes = "[";
			 String[] validTypes = DeployOptions.getDatabaseTypes();
			 for(int i=0;i<validTypes.length;i++) {
				 if(i!=0)
					 strDBTypes += ", " ;
				 strDBTypes += validTypes[i];
			 }
			 strDBTypes += "]" ;

			 return strDBTypes ;
		 }    
		 
		/**
		 * Function to display the usage text
		 */
		public static void displayHelp() {
			// Prints the header, then builds both vectors with help text and prints one
			// tab-indented "-name text" line per index.
			dbg("Usage syntax is: InstallApp applicationName [[-option.name optionValue]...]");
			dbg("");
			dbg("Valid options are:");
			dbg("==================");

			createOptionsText(false);

			for(int i=0;i<lSide.size();i++) {
				dbg("\t-"+lSide.elementAt(i) + " "+rSide.elementAt(i));                    
			}
			dbg("");
			dbg("==================");
			dbg("");
			dbg("For example: ");
			dbg("InstallApp sampleApp -installed.ear.destination C:\\WebSphere\\AppServer\\installedApps -original.ear.location " +
					"C:\\WebSphere\\AppServer\\installableApps\\sampleApp.ear -server.name server1 -interactive");

		}

		/**
		 * Rewrites the other platform's separator into File.separatorChar; on Windows
		 * "C:/apps/a.ear" becomes "C:\apps\a.ear", on Unix backslashes turn into slashes. Null
		 * comes back as null.
		 */
		public static String fixPath(String str) {
			if (str == null) return null;
			String fixed = str;
			if (File.separatorChar == '/') {
				fixed = fixed.replace('\\',File.separatorChar);
			}
			if (File.separatorChar == '\\') {
				fixed = fixed.replace('/',File.separatorChar);
			}
			return fixed;
		}

		//======================================================================
		// Parse the command line using a simple parser.
		//======================================================================
		public static Hashtable parseCmdLine(String[] args) {
			if (tc.isEntryEnabled())
				Tr.entry(tc,"parseCmdLine");

			// Keys are option names without the dash; flags map to Boolean true,
			// defaultbinding.force to the string key AppDeploymentOption.Yes, and every other
			// option to the argument after it.
			Hashtable options = new Hashtable();

			// Setup Hashtable of allowed CL arguments
			createOptionsText(true);

			// Parse command line arguments.
			for (int i=1; i<args.length; i++) {

				// Parsing starts at index 1 because args[0] is the application name. A token
				// without a leading dash, or a name not in lSide, ends the run through
				// errorAndExit.
				if (!args[i].startsWith("-")) {
					errorAndExit("Usage error: expected option name beginning with \"-\"; found " +
							args[i]);
				}
				String optionName = args[i].substring(1,args[i].length());
				if (!lSide.contains(optionName)) errorAndExit("Invalid option: " + optionName);
				// These flags consume no following argument, so the next token is read as another
				// option name.
				if (optionName.equals(INTERACTIVE)
                                    || optionName.equals(PREPAREONLY)
                                    || optionName.equals(USEJMX)
                                    || optionName.equals(API)
                                    || optionName.equals("redeploy")
                                    || optionName.equals("redeploy.ignore.old")
                                    || optionName.equals("redeploy.ignore.new")
                                    || optionName.equals("systemApp")
                                 ) {
					// no parameter
					options.put(optionName, new Boolean(true));
				} else if (optionName.equals("defaultbinding.force")) {
					options.put(optionName,"AppDeploymentOption.Yes");
				} else {
					// A value option given as the last argument gets "yes", and the i++ below then
					// moves past the end, ending the loop. Example: [app, -deployejb] stores
					// deployejb=yes; [app, -server.name, s2] stores server.name=s2 and skips index
					// 2.
					String optionValue = "yes" ;
                                        if (args.length > i + 1) {
						optionValue = args[i+1];
                                        }       
					// Normalize path separators in the path options.
					if (optionName.equals("original.ear.location")) {
						optionValue = fixPath(optionValue);
                    }
					if (optionName.equals("installed.ear.destination")) {
						optionValue = fixPath(optionValue);
					}
					options.put(optionName,optionValue);
					// Skips the consumed value so it is not taken as the next option name.
					i++;
				} 
			}
            

            
			// Check whether an original ear is specified or not.
			if (options.get("original.ear.location") == null) {
				errorAndExit("Usage error: Original ear not specified.");
			}          
            
			// With -api, prepareApp never reads the archive and builds preferences from the
			// command line alone, so a -moduleserverfile must accompany it.
			if (options.get(API) != null && options.get(MODULESERVER) == null) {
				errorAndExit("Usage error: The -" + API + " option can only be used with -" + MODULESERVER + " option");
			}

			// Connection defaults apply only to JMX runs; filling conntype here with SOAP is what
			// later sends performInstall down the remote path.
			if (options.get(USEJMX) != null)  {
				if (options.get(HOST) == null) 
					options.put(HOST,HOST_DEFAULT);
				if (options.get(PORT) == null) 
					options.put(PORT,PORT_DEFAULT);
				if (options.get(TYPE) == null) 
					options.put(TYPE,TYPE_DEFAULT);
			} else {
				// Check if installed.ear.destination is a absolute path

				String installedEarDest = (String) options.get("installed.ear.destination");
                
				if(installedEarDest != null)  {

					// Outside JMX mode the destination counts as absolute if it contains the
					// platform separator or a "$(" or "${" variable reference. Example:
					// "installedApps" is rejected, while "${APP_INSTALL_ROOT}" and, on Unix,
					// "/opt/apps" pass.
					if(((installedEarDest.indexOf(File.separatorChar)) == -1) &&
							((installedEarDest.indexOf("$(")) == -1) && 
							((installedEarDest.indexOf("${")) == -1)     )
						errorAndExit("Usage error: installed.ear.destination is a relative path since it does not contain " +
								File.separatorChar  + " or a pathmap variable " +
								" like $(APP_INSTALL_ROOT)");
				}
			}
			// Set defaults to localhost as cell, node, server
			String hostName = null ;
			// A failed lookup leaves hostName null, which selects the fixed fallback names below;
			// server.name defaults to server1 either way.
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				// Fixed default names are used below when the host name is unknown.
			}
			if (options.get("cell.name") == null) {
				if (hostName == null) {
					options.put("cell.name", "BaseApplicationServerCell");
				} else {
					options.put("cell.name", hostName);
				}
			}

			if (options.get("node.name") == null) {
				if (hostName == null) {
					options.put("node.name", "DefaultNode");
				} else {
					options.put("node.name", hostName);
				}
			}

			if (options.get("server.name") == null) {
				options.put("server.name", "server1");
			}

			dbg("");
			dbg("======================");
			dbg(AppUtils.getMessage(resBundle,"ADMA6002I"));
			// Echoes every parsed option before returning; Hashtable enumeration order is
			// unspecified, so the order of the listing can vary between runs.
			Enumeration enu=options.keys();
			while(enu.hasMoreElements()) {
				Object key=enu.nextElement();
				// Do not echo the datasource password.
				Object value = "defaultbinding.datasource.password".equals(key) ? "********" : options.get(key);
				dbg(key+" = "+value);
			}
			dbg("======================");

			if (tc.isEntryEnabled())
				Tr.exit(tc,"parseCmdLine");
			return options;
		}

		/** Messages used to render option values, labels and prompts. */
		private AppDeploymentMessages msgs = new AppDeploymentTaskMessages();

		// Instance variables.
		private Hashtable argOptions;
		/**
		 * Cached AppManagement MBean name; getObjectName fills it on the first successful lookup
		 * and returns it afterwards without querying again.
		 */
		private ObjectName _on ;
		private String appName;
        /**
         * Source of the AdminClient and AppManagement proxy; the two-argument constructor that
         * takes options leaves it null, so such an instance must stay on paths that never touch
         * it.
         */
        private ConnectionHelper connHelper;
        /**
         * Monitor for the blocking wait between a local operation and appEventReceived. It is a
         * string literal, and literals are interned, so every instance and any other code locking
         * the same literal share this one monitor.
         */
        private final String waitObject = "waitObject";

		//======================================================================
		// Constructor.
		//======================================================================
		public InstallApp(String appName, Hashtable argOptions) {
			// Leaves connHelper null; any path that reaches connHelper needs one of the other
			// constructors.
			this.appName = appName;
			this.argOptions = argOptions;
		}

        public InstallApp(String appName, ConnectionHelper connHelper) {
          // Leaves argOptions null; performUnInstall reads no argOptions, so it can run on an
          // instance built this way.
          this.appName = appName;
          this.connHelper = connHelper;
        }

        /**
         * The form main uses: prepareApp needs both the option table and the connection helper.
         */
        public InstallApp(String appName, Hashtable argOptions, ConnectionHelper connHelper) {
          this.appName = appName;
          this.argOptions = argOptions;
          this.connHelper = connHelper;
        }        
        
		//======================================================================
		// Install the application.
		//======================================================================
		public void prepareApp() {
			if (tc.isEntryEnabled())
				Tr.entry(tc, "prepareApp");
            
			// Declared outside the try so the catch block can close it when any later step fails.
			AppDeploymentController controller = null;
			try {

				// Look at the contents of the application archive.
				String earLocation = (String)argOptions.get("original.ear.location");

				Hashtable prefs = null;
                
				// With -api the archive is not read at all; prefs stays null and is built from the
				// command-line options alone further down.
				if (argOptions.get(API) == null) {
					// Build the initial preferences for reading the archive.
					Hashtable iniPrefs = new Hashtable();
                                        // A system application skips default binding generation:
                                        // the initial preferences hold only the systemApp flag,
                                        // and depl.extension.reg is not forwarded either.
                                        if (argOptions.containsKey("systemApp") ) {
                                          dbg("-systemApp option detected....");
                                          iniPrefs.put("systemApp", new Boolean(true));
                                        }
                                        else {
					iniPrefs = createPrefsForController();
                                        }

					dbg(iniPrefs);

					dbg("");
					dbg(AppUtils.getMessage(resBundle,"ADMA6003I"));

			
					// AdminClient for JMX.	
					if (argOptions.get(USEJMX) != null) {
						// In JMX mode the controller receives the AdminClient among its initial
						// preferences.
						iniPrefs.put("adminclient", connHelper.getAdminClient());
					}

					// Redeploy reads the archive together with the installed application's current
					// information unless redeploy.ignore.old is set, in which case a plain read is
					// done; redeploy.ignore.new is forwarded only in the redeploy read.
					if (argOptions.get("redeploy") != null && argOptions.get("redeploy.ignore.old") == null) {
						if (argOptions.get("redeploy.ignore.new") != null) {
							iniPrefs.put("redeploy.ignore.new", argOptions.get("redeploy.ignore.new"));        
						}
						controller = AppManagementFactory.readArchiveForRedeployment(earLocation, iniPrefs, getOldAppTasks());
					} else {
						controller = AppManagementFactory.readArchive(earLocation, iniPrefs);
					}

					// A null controller falls through to the empty-prefs branch below, the same as
					// API mode.
					if (controller != null) {

						// Command-line options are written into the controller's application
						// options before the security comparison and the task walk.
						Hashtable appOptions = controller.getAppOptions();
						patchAppDeploymentController(appOptions);
		  
						compareSecurityPolicy(controller);

						this.getTasks(controller);

						// The controller's saved results become the preferences passed to the
						// install.
						prefs = saveAndClose(controller);

					}
				}

				// Reached in API mode or when no controller was produced; the preferences then
				// hold only what patchAppDeploymentController derives from argOptions.
				if(prefs == null) {
					prefs = new Hashtable();
					patchAppDeploymentController(prefs);   
				}

				// Install application. 
				performInstall(earLocation, prefs);
						
			} catch (Exception e) {
				// Must close the controller (don't bother saving), and clean
				// up the temp directory.
				if (controller != null) {
					try {
						// Closed without saving; a failure while closing is only traced so the
						// original exception is still reported.
						controller.close(false, false, true);
					} catch (Throwable e2) {
						if (tc.isDebugEnabled()) {
							Tr.debug(tc, "Tried closing controller after exception. Error closing controller: " + e2);
						}
					}
				}
				// Prints the exception and ends the JVM, so prepareApp never returns normally
				// after a failure.
				AppUtils.printEx(e);
				errorAndExit(e.getMessage()); 
			}
			if (tc.isEntryEnabled())
				Tr.exit(tc, "prepareApp");
		}

        
		private Hashtable createPrefsForController() {

			if (tc.isEntryEnabled())
				Tr.entry(tc, "createPrefsForController");           

			Preferences preferences  = null;
			// The result holds at most depl.extension.reg and, when default bindings are
			// generated, the Preferences object under usedefaultbindings.
			Hashtable initPrefs = new Hashtable() ;

			// See if extensions are passed at the command line
			Object depl_extInfo = argOptions.get("depl.extension.reg");

			if(depl_extInfo != null) {
				dbg("Setting extensions to : " + depl_extInfo);
				initPrefs.put("depl.extension.reg", depl_extInfo);
			}

			try
			{
				// Any value other than the localized No text, compared ignoring case, turns
				// default bindings on. Example: "yes" or "true" gives Yes; an absent option gives
				// No.
				String str_enableDefaultBinding  = (String) argOptions.get("usedefaultbindings") ;
				String enableDefaultBindings = "AppDeploymentOption.No";

				if(str_enableDefaultBinding == null ) {
					enableDefaultBindings = "AppDeploymentOption.No" ;
				} else {
					if(str_enableDefaultBinding.equalsIgnoreCase(msgs.getMessage("AppDeploymentOption.No"))) {
						enableDefaultBindings = "AppDeploymentOption.No" ;
					} else {
						enableDefaultBindings = "AppDeploymentOption.Yes" ;                                
					}
				}

				if (argOptions.get(INTERACTIVE) != null) {
					String message = msgs.getMessage("defaultbinding.enable");
					String prompt = message + "[" + msgs.getMessage(enableDefaultBindings) + "]:";
					// The "option" and "columnName" parms get ignored for Yes/No prompt.
					String input = promptInput(msgs, "",  true, "AppDeploymentOption.Yes", prompt, "");
					if (input != null)
						enableDefaultBindings = input;
				}

				if(tc.isDebugEnabled() ) {
					Tr.debug(tc,"Answer about gen bindings: " + enableDefaultBindings );
				}

				if(enableDefaultBindings.equalsIgnoreCase("AppDeploymentOption.Yes")) {

					// Adds the default locale to the shared argOptions table, the same table
					// handed to DefaultBindingHelper on the next line.
					argOptions.put("app.client.locale", Locale.getDefault());            
					DefaultBindingHelper defaultBindingHelper = new DefaultBindingHelper(argOptions);

					// The binding task is run on the archive passed at the command line.
					DefaultBinding task = (DefaultBinding)defaultBindingHelper.createTask(null);        

					// Prepares the binding task against the archive named by
					// original.ear.location.
					defaultBindingHelper.prepareTask((String)argOptions.get("original.ear.location"), task);

					// In interactive mode the user may edit the binding task rows before the
					// bindings are generated.
					if (argOptions.get(INTERACTIVE) != null)
						displayAndSetTaskData(task, msgs);

					// The completeTask call below generates the default bindings
					// into the task, from which the preferences are retrieved.
                    
					defaultBindingHelper.completeTask(null, task);

					// The generated Preferences object, not the yes/no text, is what goes under
					// usedefaultbindings for the archive read.
					preferences = DefaultBindingHelper.getPreferences(task);

					dbg(AppUtils.getMessage(resBundle,"ADMA6004I") + preferences);

					// Finally store the default bindings info in prefs which will be used
					// to read the archive
					initPrefs.put("usedefaultbindings", preferences);
				}

			} catch (AppDeploymentException ae)
			{
				// A binding failure is only printed; whatever initPrefs held so far, possibly just
				// depl.extension.reg, is still returned and the run continues without default
				// bindings.
				dbg("Exception " + ae + " in collecting preferences");
			}

			if (tc.isEntryEnabled())
				Tr.exit(tc, "createPrefsForController " + initPrefs);

			return initPrefs;
		}

		private void patchAppDeploymentController(Hashtable appOptions) {
			if (tc.isEntryEnabled())
				Tr.entry(tc, "patchAppDeploymentController");

			// Application name.
			if (appName != null && appName.trim().length() > 0) {
				// A blank or whitespace-only name leaves any appname already in the table
				// untouched.
				appOptions.put("appname",appName);
			}
                       
			// Server information.
			appOptions.put("cell.name",argOptions.get("cell.name"));
			// Hashtable rejects null values, so cell.name, node.name and server.name must be
			// present in argOptions; parseCmdLine always supplies them, but a hand-built table
			// must too.
			appOptions.put("node.name",argOptions.get("node.name"));
			appOptions.put("server.name",argOptions.get("server.name"));
			// cluster.name, systemApp and copy.sessionmgr.servername are copied only when given,
			// so absent options never overwrite values already in the table.
			if (argOptions.containsKey("cluster.name")) {
				appOptions.put("cluster.name",argOptions.get("cluster.name"));
			}
                        if ( argOptions.containsKey("systemApp")) {
                          appOptions.put("systemApp", new Boolean(true));
                        }
            		if ( argOptions.containsKey("copy.sessionmgr.servername")) {
            			appOptions.put("copy.sessionmgr.servername", 
            				           argOptions.get("copy.sessionmgr.servername"));
            		}                                         


			// Option for specifying the destination of the installed ear. 
			Object o = argOptions.get("installed.ear.destination");
			// The destination is copied as given; parseCmdLine has already normalized its
			// separators.
			if (o != null) {
				appOptions.put("installed.ear.destination", o);
			}

			// Option for indicating that the application to be installed should use 
			// the metadata from the binaries.
			String useMetaDataFromBinarySTR = (String) argOptions.get("useMetaDataFromBinary");

			// useMetaDataFromBinary is only ever set to TRUE here; "no" or any other text leaves
			// the key as the table already had it.
			if ( (useMetaDataFromBinarySTR != null) &&
					(useMetaDataFromBinarySTR.equalsIgnoreCase(CMDLINE_YES))  ) {
				appOptions.put("useMetaDataFromBinary", Boolean.TRUE);
			}

			// Option for indicating that the application to be installed should not be
			// enabled for distribution.
			String distributeAppSTR = (String) argOptions.get("distributeApp");

			// distributeApp works the other way round: only "no" writes FALSE, and any other value
			// leaves the key alone.
			if ( (distributeAppSTR != null) &&
					(distributeAppSTR.equalsIgnoreCase(CMDLINE_NO))  ) {
				appOptions.put("distributeApp", Boolean.FALSE);
			}

			// Option for specifying no ear copy.
			// This option implicitly makes distributeApp = false
			String zeroEarCopySTR = (String) argOptions.get("zeroEarCopy");

			// Only "yes" writes TRUE for zeroEarCopy; other values leave the key unset.
			if ( (zeroEarCopySTR != null) &&
					(zeroEarCopySTR.equalsIgnoreCase(CMDLINE_YES))  ) {
				appOptions.put("zeroEarCopy", Boolean.TRUE);
			}

			// Option for indicating that the application to be installed
			// should not have any binary copy of binaries anywhere.  
			// This option implicitly makes useMetaDataFromBinary = true and distributeApp = false
			String zeroBinaryCopySTR = (String) argOptions.get("zeroBinaryCopy");

			// Only "yes" writes TRUE for zeroBinaryCopy; other values leave the key unset.
			if ( (zeroBinaryCopySTR != null) &&
					(zeroBinaryCopySTR.equalsIgnoreCase(CMDLINE_YES))  ) {
				appOptions.put("zeroBinaryCopy", Boolean.TRUE);
			}
                        
            // Option for precompiling JSPs.
            String preCompileJSPsSTR = (String) argOptions.get("preCompileJSPs");

            // preCompileJSPs is set to true only for "yes"; other values leave it unset.
            if((preCompileJSPsSTR != null) &&
               (preCompileJSPsSTR.equalsIgnoreCase(CMDLINE_YES))      ) {
					appOptions.put("preCompileJSPs", new Boolean(true));
					 
            }   
            // Option for specifying the classloader's policy/mode
            String MultipleClassLoaderEnable = (String) argOptions.get("classLoaderPolicy");

            // Only "single" is mapped, to "1"; "multiple" or any other value leaves
            // classLoaderPolicy unset.
            if ( (MultipleClassLoaderEnable != null) &&
               (MultipleClassLoaderEnable.equalsIgnoreCase("single"))      ) {
                appOptions.put("classLoaderPolicy", "1");
            }
          String ClassLoadingMode = (String) argOptions.get("classLoadingMode");
          // parent_first maps to "0" and parent_last to "1", ignoring case; any other value is
          // dropped.
          if ( (ClassLoadingMode != null) && (ClassLoadingMode.equalsIgnoreCase("parent_first")) ) {
            appOptions.put("classLoadingMode", "0");
          } else if ( (ClassLoadingMode != null) && (ClassLoadingMode.equalsIgnoreCase("parent_last")) ) {
            appOptions.put("classLoadingMode", "1");
          }
                        
			// Option for specifying if files should be checked at install time
			String validateinstallSTR = (String) argOptions.get("validateinstall");

               // Accepted ignoring case but stored as typed, so "WARN" is passed on as "WARN";
               // other values are dropped.
               if ( (validateinstallSTR != null) && (validateinstallSTR.equalsIgnoreCase("off")
                       || validateinstallSTR.equalsIgnoreCase("warn")
                       || validateinstallSTR.equalsIgnoreCase("fail")) ) {
                 appOptions.put("validateinstall", validateinstallSTR);
               }
			
                        
			// Option for specifying the file permissions set at install time
			String filepermissionSTR = (String) argOptions.get("filepermission");

               // Passed through verbatim with no format check.
               if ( (filepermissionSTR != null) ) {
                 appOptions.put("filepermission", filepermissionSTR);
               }
			
               
			   // Option for specifying if ejbdeploy or not
               String ejbdeploySTR = (String) argOptions.get("deployejb");
			   // The ejbdeploy settings below are added to the options table held under
			   // deployejb.options, which is created when the table has none.
			   Hashtable ejbOptions = (Hashtable) appOptions.get("deployejb.options");
			   // An existing deployejb.options table is reused so its entries survive; a new one
			   // is only stored back below if it gains entries.
			   if (ejbOptions == null) ejbOptions = new Hashtable();
               // deployejb becomes Boolean TRUE or FALSE for yes or no; any other text sets
               // nothing.
               if ( (ejbdeploySTR != null) && (ejbdeploySTR.equalsIgnoreCase (CMDLINE_YES)) ) {
                 appOptions.put("deployejb", Boolean.TRUE);
               } else if ( (ejbdeploySTR != null) && (ejbdeploySTR.equalsIgnoreCase(CMDLINE_NO)) ) {
                 appOptions.put("deployejb", Boolean.FALSE);
               }
			   
               	// Each of the four deployejb.* values below goes into ejbOptions under its own
               	// option name, only when given.
               	Object deployEjbOptionStr = null;
                String key = "deployejb.dbtype";
                deployEjbOptionStr = argOptions.get(key);
				if (deployEjbOptionStr != null) {
					ejbOptions.put(key,deployEjbOptionStr);
				}
				
                key = "deployejb.dbschema";
                deployEjbOptionStr = argOptions.get(key);
				if (deployEjbOptionStr != null) {
					ejbOptions.put(key,deployEjbOptionStr);
				}
				
                key = "deployejb.rmic";
                deployEjbOptionStr = argOptions.get(key);
				if (deployEjbOptionStr != null) {
					ejbOptions.put(key,deployEjbOptionStr);
				}
				
                key = "deployejb.classpath";
                deployEjbOptionStr = argOptions.get(key);
				if (deployEjbOptionStr != null) {
					ejbOptions.put(key,deployEjbOptionStr);
				}
				
				// Example: only -deployejb.dbtype X given yields deployejb.options =
				// {deployejb.dbtype=X}; none given and no prior table leaves the key absent.
				if (!ejbOptions.isEmpty())
					appOptions.put("deployejb.options", ejbOptions);
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Ejb deploy options created: " + ejbOptions);
                                
                                
				// Takes a file with the following entries in property file format
				// The first entry in the key is the module name, the second the DD uri and the value the server.
				// <module name+ddURI=Websphere:cell=<cellName>,server=<serverName> 
				//  module1.war+WEB-INF/web.xml=WebSphere:cell=myCell,server=server2
				//  MyEJBjar+ejb/ejb-jar.xml=WebSphere:cell=myCell,server=server2

			    String mToSFile = (String) argOptions.get(MODULESERVER);
				// A missing file only prints a warning and the run goes on without the mapping.
				if(mToSFile != null) {
				File file = new File(mToSFile);
				if(!file.exists()) {
					dbg("Warning: Properties " + mToSFile + " file for " + MODULESERVER + " does not exist." );					
				} else 
				{
                try {
				FileInputStream fis = new FileInputStream(file);

				Properties pFile = new Properties();
				pFile.load(fis);
				fis.close();

				dbg("Read mod-server relations from " + mToSFile);

				// Entries merge into any existing moduleToServer table, and a key in the file
				// replaces the same key already there. Example:
				// module1.war+WEB-INF/web.xml=WebSphere:cell=c,server=s2 adds that key with that
				// target.
				Hashtable modServers = (Hashtable) appOptions.get("moduleToServer");
				if(modServers == null)
						modServers = new Hashtable();

				Enumeration enu = pFile.keys();
				while(enu.hasMoreElements()) {
					Object propKey = enu.nextElement();
					String v = (String)pFile.get(propKey) ;

					modServers.put(propKey,v);
				}
    
				appOptions.put("moduleToServer", modServers) ;
                } catch (Throwable t) {
                      // Any error while opening, loading or merging the file is printed as a
                      // warning, not rethrown.
                      dbg("Warning: Exception in reading " + mToSFile + " ex: " + t);
                }

				}
                }

			if (tc.isEntryEnabled())
				Tr.exit(tc, "patchAppDeploymentController");
		}
        
        /**
         * Compares the security policy of the application with the current one and
         * prints the result of the comparison prior to the actual install.
         */
        
        private void compareSecurityPolicy(AppDeploymentController controller) throws Exception {

        	// Stays null when the comparison returns nothing, in which case nothing more is
        	// printed.
        	Vector retVal = null;
            
            String secPolicyData = controller.getSecurityPolicyData();        
            String eary = controller.getSecurityPolicyWarning();
            // The controller's warning text is printed even when there is no policy data to
            // compare.
            if(eary != null) {
          	  dbg(eary);
            }
        
            // Blank or missing policy data ends the method before any AppManagement call.
            if(secPolicyData == null || secPolicyData.trim().length() == 0)
           	   return;
            
            dbg("");
            dbg(AppUtils.getMessage(resBundle,"ADMA6005I"));
  
            // Without JMX call the local implementation directly,
            // otherwise invoke the AppManagement MBean through the AdminClient

		if (argOptions.get(USEJMX) == null)  {

                          AppManagement appM = AppManagementFactory.createLocalAppManagementImpl();
			  // Local comparison with an empty options table; the result is cast to a Vector whose
			  // elements are printed one per line.
			  retVal = (Vector) appM.compareSecurityPolicy(secPolicyData, new Hashtable(), null);

                } else {

                      AdminClient adminClient = connHelper.getAdminClient();

		      // errorAndExit ends the JVM, so the invoke below is never reached with a null name.
		      ObjectName on = getObjectName(adminClient);
		      if (on == null) errorAndExit("Could not find AppManagement MBean.");     
                      // The signature array must match the MBean operation's parameter types
                      // exactly: String, Hashtable, String, in that order.
                      Object ret = adminClient.invoke(on,
				  "compareSecurityPolicy", 
				  new Object[] { secPolicyData, new Hashtable(), null }, 
				  new String[] { "java.lang.String", "java.util.Hashtable", "java.lang.String" }
			);
			retVal = (Vector) ret;

                }
         
        
                if(tc.isDebugEnabled())
			Tr.debug(tc,"retVal: " + retVal);

		  
                if(retVal == null)
					return; 
		
		for(int i=0;i<retVal.size();i++) {
			dbg(retVal.elementAt(i));
		}	
      }


		private void getTasks(AppDeploymentController controller) throws AppDeploymentException {

			// Walks the controller's tasks in order until getNextTask returns null; interactively
			// every task is shown and may be edited, while in batch mode only BackendIdSelection
			// is touched.
			AppDeploymentTask task = controller.getFirstTask();

			int taskCount = 1;

			while (task != null) {

                // Inside the loop these per-task messages shadow the msgs field.
                AppDeploymentMessages msgs;

			if (argOptions.get(INTERACTIVE) != null) {
			    msgs = controller.getTaskInfo(task.getName()).appMessages;

			    dbg("");
			    String goalTitle = msgs.getGoalTitle(task.getName());
			    // taskCount starts at 1 and numbers only the tasks shown in interactive mode.
			    dbg("Task[" + (taskCount++) + "]: " + goalTitle);
			    dbg(msgs.getGoalMessage(task.getName()));
			    dbg("");

			    // Empty and disabled tasks get only their message; only enabled tasks with data
			    // are offered for editing.
			    if (task.isTaskEmpty()) {
				dbg(msgs.getEmptyTaskMessage(task.getName()));
			    } else if (task.isTaskDisabled()) {
				dbg("...."+msgs.getDisableTaskMessage(task.getName()));
			    } else {
				// Prints a hint about the accepted values before editing these three task kinds.
				if (task.getName().equals("EnsureMethodProtectionFor20EJB")) {
				    dbg("**** Possible value entered is uncheck, exclude, or security role names separated by comma");
				    dbg("");
				} else if (task.getName().equals("DataSourceFor20CMPBeans") || task.getName().equals("DataSourceFor20EJBModules")) {
				    dbg("**** Possible value for resource authorization is container or per connection factory");
				    dbg("");
				} else if (task.getName().equals("EnsureMethodProtectionFor10EJB")) {
				    dbg("**** Possible value is yes, no, or null");
				    dbg("");
				}
				displayAndSetTaskData(task, msgs);
			    }
			    dbg("=========== End ("+goalTitle+")============");
                        } else {
                          if (task.getName().equals(BACKENDID_OPTION)) {
                            // Batch mode changes only a non-empty backend task and only when the
                            // option was given; row 0 is the header, so each data row from index 1
                            // gets the id in its last column. Example: rows
                            // [hdr],[m1,..,b1],[m2,..,b2] with -BackendIdSelection X end as
                            // [m1,..,X],[m2,..,X].
                            if (!task.isTaskEmpty() && argOptions.get(BACKENDID_OPTION) != null) {
                              String backendId = (String) argOptions.get(BACKENDID_OPTION);
                              String[][] tdata = task.getTaskData();
                              for (int i = 1; i < tdata.length; i++ ) {
                                tdata[i][tdata[i].length-1] = backendId;
                              }
                              task.setTaskData(tdata);
                            }  
                          }  // end of BACKENDID
                        }  // end of interactive else      

			    // Advances for both modes; the loop ends when the controller has no further task.
			    task = controller.getNextTask();
			}

		}

		/**
		 * Displays data and prompts the user for input, updating the taskdata of the tasks
		 */
		private void displayAndSetTaskData(AppDeploymentTask task, AppDeploymentMessages msgs)  throws AppDeploymentException {

			if (tc.isEntryEnabled())
				Tr.entry(tc,"displayAndSetTaskData  " + task.getName());

			// Row 0 holds the column keys used for display names, and mutability is looked up by
			// column index; data rows start at 1.
			String[][] tdata = task.getTaskData();
			/* Skip the displayText row */
			for (int i = 1; i < tdata.length; i++) {
				// The try wraps a whole row, so an index error skips the rest of that row while
				// later rows are still processed, and cells already edited keep their new values.
				try {
				for (int j = 0; j < tdata[i].length; j++) {
                                    
					// Prepare the prompt
					String prompt = msgs.getColumnName(tdata[0][j], task.getName()) + ":  ";
					if (task.getMutableColumns(j)) {
						prompt += "[";
					}

					// These four message keys are shown as localized text rather than as the raw
					// key.
					if (tdata[i][j] != null &&
							(tdata[i][j].equals("AppDeploymentOption.Yes") || tdata[i][j].equals("AppDeploymentOption.No")  ||
									tdata[i][j].equals("cmpBinding.container") || tdata[i][j].equals("cmpBinding.perConnectionFactory"))) {
						prompt += msgs.getMessage(tdata[i][j]);
					} else {
						prompt += tdata[i][j];
					}

					if (task.getMutableColumns(j)) {
						prompt += "]: ";
					}

					if (task.getMutableColumns(j)) {
						// A null answer keeps the existing cell value; anything else replaces it.
						String input = promptInput(msgs, task.getName(), task.getRequiredColumns(j), tdata[i][j], prompt, tdata[0][j]);
						if (input != null) {
							dbg(".... Setting " + msgs.getColumnName(tdata[0][j], task.getName()) + " to " + input);
							tdata[i][j] = input;
						}
					} else {
						// Non-mutable column; just display data
						dbg(prompt);
					}
				}
				} catch (ArrayIndexOutOfBoundsException e) { dbg ("Index out of bound"); }
			}

			// All edits are handed back to the task in one call after every row has been
			// processed.
			task.setTaskData(tdata);

			if (tc.isEntryEnabled())
				Tr.exit(tc,"displayAndSetTaskData " + task.getName());
		}

		/**
		 * 
		 * This method prompts and reads the user input
		 * @param option the current value of the field
		 * @param columnName the column name, tdata[0][j]
		 * 
		 * @return the input value, or null if nothing was entered
		 */
		private String promptInput(AppDeploymentMessages msgs, String taskName, boolean requiredField,
				String option, String prompt, String columnName) {
			BufferedReader stdin;
			String s = null;
			// A fresh reader over System.in is created on every call.
			stdin = new BufferedReader(new InputStreamReader(System.in));

			boolean valid = false;
			// Loops until the input is acceptable; an IOException and a rejected answer both lead
			// to another prompt.
			while (!valid) {
				try {
					System.out.print(prompt);
					s = stdin.readLine();
					valid = true;

					// A blank answer to a required field is rejected only when there is no current
					// value; with a current value it is accepted and becomes null below, so the
					// caller keeps that value.
					if (requiredField && (s == null || (s != null && s.trim().length() == 0))) {
						// if there is no original value, then this field is required.
						if (option == null || (option != null && option.length() == 0)) {
							dbg("You have not entered a value for this "+
									" required field. Please try again.");
							valid=false;
						}
					}

					// this check is needed, because s will be empty if requiredField is false
					if (s != null && (( requiredField && s.trim().length() == 0) ||
									( (!requiredField) && s.length() == 0) )) {
						s = null;
					}

					if (s != null) {
						// For options that should be either Yes or No
						if (option != null && (option.equals("AppDeploymentOption.Yes") || option.equals("AppDeploymentOption.No")))
						{
							if (s.toLowerCase().equals("no")) {
								return "AppDeploymentOption.No";
							} else if (s.toLowerCase().equals("yes")) {
								return "AppDeploymentOption.Yes";
							}

							dbg("This field requires Yes or no as the value. Please try again.");
							valid = false;
							continue;
						}

						/* Map Container and Per Connection Factory to their cmp binding values */

						if (columnName.equals("resAuth") ) {
							if (s.trim().toLowerCase().equals("container")) {
								return "cmpBinding.container";
							} else if (s.trim().toLowerCase().equals("per connection factory")) {
								return "cmpBinding.perConnectionFactory";
							} else if (!s.trim().equals("")) {								
								dbg("This field requires Container or Per connection factory as the value. Please try again.");
								valid=false;
								continue;								
							}
						}

						// exclude and uncheck map to their methodProtection keys; any other text,
						// such as role names, is returned as typed.
						if (columnName.equals("method.protectionType")) {
							if (s.trim().toLowerCase().equals("exclude")) {
								return "methodProtection.exclude";
							} else if (s.trim().toLowerCase().equals("uncheck")) {
								return "methodProtection.uncheck";
							}
						}
 
						return s;
					}
				} catch (IOException e) {
					dbg("Error reading your input. Please try again");
				}
			}
			// Reached after valid input reduced to null, meaning the caller keeps the current
			// value.
			return s;
		}

		//======================================================================
		// Close the controller and send the results of
		// the unpacking back to the client.
		//======================================================================
		private Hashtable saveAndClose(AppDeploymentController controller) throws AppDeploymentException {
			dbg(AppUtils.getMessage(resBundle,"ADMA6006I"));

        // Without -api the controller is saved and closed; otherwise it is closed with the flags
        // shown. Either way, the saved results are returned as the install preferences.
        if (argOptions.get(API) == null)              
				controller.saveAndClose();
			else 
                            controller.close(false, true, true);

			return controller.getAppDeploymentSavedResults();            
		}


		/**
		 * Function needed for the reinstall (upgrade) operation. Retrieves deployment info for the
		 * already existing application
		 */
       
		private Vector getOldAppTasks() throws Exception {                      
                
                          // Fetches the installed application's information by appName, locally or
                          // through the MBean, for readArchiveForRedeployment.
                          Vector retObj2 = null ;
			  if(argOptions.get(USEJMX) == null) {
                                dbg("Getting tasks for: " + appName);
                                AppManagement appM = AppManagementFactory.createLocalAppManagementImpl();
								
				retObj2 = (Vector) appM.getApplicationInfo(appName, new Hashtable(), null);
				return retObj2;
			  }

			  AdminClient adminClient = connHelper.getAdminClient();
			  ObjectName on = getObjectName(adminClient);
			  if (on == null) errorAndExit("Can not find AppManagement MBean.");
			  Object retObj = adminClient.invoke(on,
                                                                     "getApplicationInfo", 
                                                                     new Object[] { appName, new Hashtable(), null }, 
                                                                     new String[] { "java.lang.String", "java.util.Hashtable", "java.lang.String" }
                        );
                        retObj2 = (Vector) retObj;              
			  return retObj2;
		}  

		

		//======================================================================
		// Perform mechanics of the actual install.
		//======================================================================
		private void performInstall(String earLocation, Hashtable prefs) throws Exception {
            
			// -prepareonly prints the collected preferences and stops before any install call.
			if (argOptions.get("prepareonly") != null) {
				printOptions(prefs);
				return;
			}
            
			// Conntype NONE, or no conntype, installs locally. Every other connection type uses
			// the remote proxy.
			if (argOptions.get("conntype") == null || ((String)argOptions.get("conntype")).equalsIgnoreCase("NONE")) {
				dbg("Deploying Application Locally...");
				dbg("");						
				dbg(AppUtils.getMessage(resBundle,"ADMA6007I"));
                
				printOptions(prefs) ;
				if (tc.isDebugEnabled()) Tr.debug(tc, "Creating local AppManagementImpl");
                    
				// The local implementation reports progress back to this object through
				// appEventReceived.
				AppManagement appLocal = AppManagementFactory.createLocalAppManagementImpl();

				if(argOptions.get("redeploy") == null) {
                        // The monitor is taken before the install call, so a notify from another
                        // thread must wait for the monitor until wait() releases it and cannot
                        // arrive before the wait starts.
                        synchronized (waitObject) {
                          if (tc.isDebugEnabled()) Tr.debug(tc, "Before installApplication");
                          appLocal.installApplicationLocal(earLocation, appName, prefs, this, null);
                          // Pauses 5 seconds while holding the monitor; the local redeploy and
                          // uninstall paths have no such pause.
                          Thread.sleep(5000);
                          if (tc.isDebugEnabled()) Tr.debug(tc, "After installApplication");
                          // now wait for the install application to be done..
                          try {
                             // Only in OSGi mode: waits up to MAX_WAIT_TIME for appEventReceived
                             // to notify; without a notification it returns after ten minutes and
                             // the method carries on.
                             if(bOSGIWAIT)
                                 waitObject.wait(MAX_WAIT_TIME);
                          } catch (InterruptedException ie) {
                              if (tc.isDebugEnabled()) Tr.debug(tc, "Interrupted; time to work.");
                          }  
                        }
                } else {
                        synchronized (waitObject) {
                          if (tc.isDebugEnabled()) Tr.debug(tc, "Before redeployApplicationLocal");
                          appLocal.redeployApplicationLocal(earLocation, appName, prefs, this, null);    
                          if (tc.isDebugEnabled()) Tr.debug(tc, "After redeployApplicationLocal");
                          // now wait for the install application to be done..
                          try {
                             // Same bounded OSGi wait as the install branch, ended by the notify
                             // in appEventReceived.
                             if(bOSGIWAIT)
                                 waitObject.wait(MAX_WAIT_TIME);
                          } catch (InterruptedException ie) {
                              if (tc.isDebugEnabled()) Tr.debug(tc, "Interrupted; time to work.");
                          }  
                        }

                }
            } else {
				printOptions(prefs) ;
				dbg("Deploying Application Remotely...");

                AdminClient adminClient = connHelper.getAdminClient();
				ObjectName on = getObjectName(adminClient);
				if (on == null) errorAndExit("Can not find AppManagement MBean.");

				// Records whether the listener was registered so the timeout branch only removes a
				// listener that exists.
				boolean addedListener = false; 
        		try {
                    // Only notifications of type websphere.admin.appmgmt reach handleNotification;
                    // the handback object is "Install:" plus the application name.
                    NotificationFilterSupport mbean_filter = new NotificationFilterSupport();
        			mbean_filter.enableType("websphere.admin.appmgmt");
        			adminClient.addNotificationListener(on, this, mbean_filter, "Install:" + appName);
        			addedListener = true;
        		} catch (Throwable t) {
        			dbg("Error: Could not add listener to JMX MBean: " + t);
        		}

				AppManagement appMgmtProxy = connHelper.getAppManagementProxy();

				String meth =  "installApplication" ;
				// redeploy is checked first, then update, then a plain install.
				if(argOptions.get("redeploy") != null) { 
					appMgmtProxy.redeployApplication( earLocation ,  appName, prefs, null );
				} else if(argOptions.get("update") != null) { 
					appMgmtProxy.updateApplication(appName, null, earLocation, "update", prefs, null) ;
				} else {
					appMgmtProxy.installApplication( earLocation, appName, prefs, null);        
				}       

				dbg("after invoking installapplication.");

				// Polls workDone for up to the -timeout seconds, default 300; on timeout the
				// listener is removed here, while on completion appEventReceived removes it.
				String s_timeout = (String)argOptions.get(TIMEOUT);
				boolean b = waitForTimeout(s_timeout);
				if (!b) {
					dbg("Operation timed out.");
					if (addedListener)
						adminClient.removeNotificationListener(on, this);
				} 
            
			}
		}    

		/**
		 * Retrieves AppManagement MBean object name.
		 */
		 
		private ObjectName getObjectName(AdminClient adminClient) throws Exception {
			// Returns the cached name once one has been chosen; a null result is not cached, so
			// the next call queries again.
			if (_on != null) return _on;

			// Matches every AppManagement MBean visible through this client, whatever its other
			// key properties.
			Iterator i = adminClient.queryNames(new ObjectName("WebSphere:type=AppManagement,*"), null).iterator();
			Vector v = new Vector();
			while (i.hasNext()) {
				v.addElement(i.next());    
			}

			if (v.size() == 0) {
				return null;
			} else if (v.size() == 1) {
				_on = (ObjectName)v.elementAt(0);
				dbg("App Management object name = " + _on);
				return _on;
			}

			// check if Dmgr exists
			for (int j=0; j<v.size(); j++) {
				ObjectName onme = (ObjectName)v.elementAt(j);
				if (onme.getKeyProperty("process").equals("dmgr")) {
					_on = onme;
					dbg("App Management object name = " + _on);
					return _on;
				}
			}
			// check for a process named like its node
			for (int j=0; j<v.size(); j++) {
				ObjectName onme = (ObjectName)v.elementAt(j);
				if (onme.getKeyProperty("process").equals(onme.getKeyProperty("node"))) {
					_on = onme;
					dbg("App Management object name = " + _on);
					return _on;
				}
			}
			// return one of the existing result
			_on = (ObjectName)v.elementAt(0);
			dbg("App Management object name = " + _on);
			return _on;
		} 

		/**
		 * Waits until the install work is done; returns false on timeout.
		 */
		private boolean waitForTimeout(String timeout) {
			// Checks workDone, then sleeps 5 seconds and subtracts 5, returning false once the
			// count drops below zero. With the default 300 it sleeps 61 times, about 305 seconds;
			// with 12 it sleeps three times (12, 7, 2, then -3).
			try {
				int total_sec = TIMEOUT_DEFAULT;
				if (timeout != null) total_sec = (new Integer(timeout)).intValue();
				// -1 returns false at once, so callers report a timeout and remove their listener
				// without waiting.
				if (total_sec == -1) // do not wait
					return false;
				int wait_interval = 5;
				while (true) {
					// workDone is set by appEventReceived, on the thread that delivers the
					// notification, when an install or uninstall completes or fails.
					if (workDone) return true;
					if (total_sec < 0) {
						//timed out                            
						return false;
					}
					// wait for  a bit                                
					Thread.sleep(wait_interval*1000);
					total_sec -= wait_interval;
					dbg("..");
				}
			} catch (Throwable t) {
				dbg("Error in waiting for JMX events.." + t);
			}
			return true;
		}

		

		/**
		 * A call back method and applications can use this method to be notified of
		 * application events and take some action
		 * @param mesg An AppNotification object which contains information about the
		 * event that occured
		 */
		 private boolean workDone = false ;
		public void appEventReceived(AppNotification mesg) {
			dbg(AppUtils.getMessage(resBundle,"ADMA6008I") + mesg);
			// Only completion or failure of InstallApplication or UninstallApplication ends the
			// wait, and Failed ends it the same way as Completed; every other event is just
			// printed.
			if (     (mesg.taskName.equals("InstallApplication") ||
				mesg.taskName.equals("UninstallApplication")) &&
				(mesg.taskStatus.equals("Completed") || mesg.taskStatus.equals("Failed"))
			    ) {
			    try {
				// remove the listener, so that we are not swamped by nofications!
				if (connHelper.getAdminClient() != null) {
					connHelper.getAdminClient().removeNotificationListener(getObjectName(connHelper.getAdminClient()), this);
                }
                // Takes the monitor before notify, as Object.notify requires; the waiting thread
                // resumes once this block exits.
                if(bOSGIWAIT) {
                    synchronized (waitObject) {
                       if (tc.isDebugEnabled()) Tr.debug(tc, "got STATUS_COMPLETED");
                       waitObject.notify();  // tell the install application that it is ok to proceed.!
                    }
                }
				} catch (Throwable t) {
					dbg("Error removing listener: " + t);
				}
				dbg(AppUtils.getMessage(resBundle,"ADMA6009I"));
				// workDone is only set when an AdminClient exists, because only the remote path
				// polls it; the local path relies on the notify above.
				if (connHelper.getAdminClient() != null) {
			System.out.println("Application install finished and AdminClient dispatched");
					workDone = true;  
			}
		}
		}

		/**
		 * JMX methods 
		 */
		 public void handleNotification(Notification notification, Object obj) {
			 // The AppNotification travels as the notification's user data and is passed to
			 // appEventReceived; any other payload is only printed.
			 if ( notification != null ) {      
				 Object userObj = notification.getUserData();

				 dbg("!! JMX event Recd: (handback obj= " + obj + "): " + userObj);

				 if (userObj instanceof AppNotification) {
					 AppNotification an = (AppNotification) userObj;
					 appEventReceived(an);
				 }
			 } else {
				 dbg("!! JMX event Recd: (handback obj= " + obj + "): " + "Notification object is null");
			 }
		 }

		 private void printOptions(Hashtable prefs)
		 {
			 dbg("*_*_*_*_*_*_*_*_*_*_*_*_*_*_*_");
			 // Prints every key and value in Hashtable order, which is unspecified.
			 Enumeration enu = prefs.keys();
			 while(enu.hasMoreElements())
			 {
				 Object key=enu.nextElement();
				 dbg("");
				 dbg(key+" ----> "+prefs.get(key));
			 }
			 dbg("*_*_*_*_*_*_*_*_*_*_*_*_*_*_*_");
		 }

		 
	    public void performUnInstall() throws Exception {
	    	
	    	// The uninstall preferences carry only the client locale.
	    	Hashtable prefs = new Hashtable() ;
		// Pass in the locale as an option.
        	prefs.put("app.client.locale", Locale.getDefault());
	    	
	    	// Whether an AdminClient exists decides between remote and local uninstall, while
	    	// install decides by conntype.
	    	if (connHelper.getAdminClient() == null ) {
                if (tc.isDebugEnabled()) Tr.debug(tc, "Creating local AppManagementImpl");                
	    		AppManagement appLocal = AppManagementFactory.createLocalAppManagementImpl() ;
                // Same monitor pattern as the local install, without the 5-second pause.
                synchronized (waitObject) {
                if (tc.isDebugEnabled()) Tr.debug(tc, "Before uninstallApplication");
	    		appLocal.uninstallApplicationLocal(appName, prefs, this ) ;
                if (tc.isDebugEnabled()) Tr.debug(tc, "After uninstallApplication");
                // now wait for the uninstall to be done..
                try {
                   if(bOSGIWAIT)
                       waitObject.wait(MAX_WAIT_TIME);
                } catch (InterruptedException ie) {
                    if (tc.isDebugEnabled()) Tr.debug(tc, "Interrupted; time to work.");
                }            
                }            
	    	} else {
	    		System.out.println("Uninstalling Application Remotely...");
                AdminClient adminClient = connHelper.getAdminClient();
    			ObjectName on = getObjectName(adminClient);
    			if (on == null) errorAndExit("Can not find AppManagement MBean.");

                boolean addedListener = false;
        		try {
                            NotificationFilterSupport mbean_filter = new NotificationFilterSupport();
        				mbean_filter.enableType("websphere.admin.appmgmt");
        				// Registers the same type filter and handback form as the install path so
        				// appEventReceived can see the uninstall completion.
        				adminClient.addNotificationListener(on, this, mbean_filter, "Install:" + appName);
                            addedListener = true;
        		} catch (Throwable t) {
        				  dbg("Error: Could not add listener to JMX MBean: " + t);
        		}
	    	        AppManagement appMgmtProxy = connHelper.getAppManagementProxy();
	    		appMgmtProxy.uninstallApplication(appName, prefs, null) ;
    		
                            dbg("after invoking uninstallapplication.");

                       // Uses the fixed default timeout rather than a -timeout option, since this
                       // method reads nothing from argOptions.
                       String s_timeout = String.valueOf(TIMEOUT_DEFAULT);        
                                    boolean b = waitForTimeout(s_timeout);
                                    if(!b) {
                           dbg("Operation timed out.");
                          if(addedListener)
                                          adminClient.removeNotificationListener(on, this);
                            }
                        
		       }
	    }
}
