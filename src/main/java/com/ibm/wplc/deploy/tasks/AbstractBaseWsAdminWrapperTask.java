/*
 * Lets an admin task run through the wsadmin Ant task instead of an execution bean. The profile's
 * property sets are logged and written into a generated profile script, which is registered with
 * the task's script through WkplcWsAdmin; the combined text is saved as curJaclScript.jacl and run
 * by wsadmin with the chosen connection type, language, credentials and properties file.
 * validateGlobalAttributes fills in a default properties file and script under the engine install
 * location, and when the script file does not exist executeTask falls back to the base bean-driven
 * run. On OS/400 the generated files are marked executable and handed to the QEJBSVR owner through
 * shell commands.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.websphere.ant.tasks.WsAdmin;
import com.ibm.wplc.deploy.tasks.typedefs.LangValues;
import com.ibm.wplc.deploy.tasks.utils.JaclScriptWriter;
import com.ibm.wplc.deploy.tasks.utils.WsAdminTaskLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * This class provides the settings passed on to the core WebSphere wsadmin task
 * and runs the task's script through it.
 */
public abstract class AbstractBaseWsAdminWrapperTask extends AbstractBaseAdminTask {

	/**
	 * Milliseconds to sleep before calling waitFor again after an interrupt.
	 */
	public static final int INTERVAL_PROC_WAIT = 300;
	public static final String COMMAND_MARK_EXECUTABLE = "chmod +x";
	public static final String COMMAND_CHANGE_FILEOWNER = "chown -R";

	/**
	 * Restricts the conntype attribute to SOAP or NONE; Ant rejects any other value when it
	 * converts the attribute.
	 */
	public static class ConntypeValues extends EnumeratedAttribute {
	    public String[] getValues() {
	        return new String[] {"SOAP", "NONE"};
	    }
	}
	
    private static final String DEFAULT_JACL_PROPERTIES_FILE_NAME = "jacl.properties";
    private static final String CONFIG_WAS_DIR_PATH_SEGMENT = "/config/was/";
    private static final String DEFAULT_PREFIX = "wkplc_";
    private static final String PROFILE_SUFFIX = "_Profile";
    
	/**
	 * Defaults that stay in place when the conntype or lang attribute is not given.
	 */
	private String conntype = "SOAP";
	private String lang = "jacl";
	private File properties = null;
	private File script = null;
	
	private WsAdmin wsadminTask = null;
	
    /**
     * With engine home /e, script name wkplc_Foo and lang jacl, this gives something like
     * /e/config/work/was/wkplc_Foo_Profile0.48213.jacl, where the random number gives each
     * generated profile its own file name.
     */
    public String getDefaultProfile() {
        StringBuffer buff = new StringBuffer(this.getConfigWorkDir());
        buff.append(this.getDefaultProfileName() + Math.random());
        buff.append('.');
        buff.append(lang);
        
        return buff.toString();
    }

    public String getDefaultProfileName() {
        StringBuffer buff = new StringBuffer(this.getDefaultScriptName());
        buff.append(PROFILE_SUFFIX);
        
        return buff.toString();
    }
    
    /**
     * With engine home /e and lang jacl, this gives /e/config/was/wkplc_Foo.jacl.
     */
    public String getDefaultScript() {
        StringBuffer buff = new StringBuffer(this.getConfigEngineHome());
        buff.append(CONFIG_WAS_DIR_PATH_SEGMENT);
        buff.append(this.getDefaultScriptName());
        buff.append('.');
        buff.append(lang);
        
        return buff.toString();
    }
    
    /**
     * Takes the last dot-separated token of the runtime class name, so com.x.Foo becomes
     * wkplc_Foo.
     */
    public String getDefaultScriptName() {
        // Stick the prefix in front of the class name
        StringBuffer buff = new StringBuffer(DEFAULT_PREFIX);
        
        // Get the class name of this task
        StringTokenizer tokenizer = new StringTokenizer(this.getClass().getName().toString(), ".");
        String taskClassName = null;
        while (tokenizer.hasMoreTokens()) {
            taskClassName = tokenizer.nextToken();
        }
        buff.append(taskClassName);
        
        return buff.toString();
    }
    
    
    /**
     * @param conntype The conntype value being set to.
     */
    public void setConntype(ConntypeValues conntype) {
    	this.conntype = conntype.getValue();
    }

    /**
     * @param lang The lang value being set to.
     */
    public void setLang(LangValues lang) {
    	this.lang = lang.getValue();
    }
    
    
	public void setProperties(File props) {
		this.properties = props;
	}
	
	public void setScript(File script) {
		this.script = script;
	}
	
    /**
     * Runs through wsadmin only when the script file exists: it logs the sets, writes them into a
     * fresh profile script with JaclScriptWriter, configures the shared wsadmin task, and passes
     * the profile and script paths to WkplcWsAdmin.setScript.
     */
    protected void executeTask() throws BuildException {
        if (script.isFile()) {
            try {
                WsAdminTaskLogger logger = new WsAdminTaskLogger(this);
                logger.initialize();
                this.profile.accept(logger, null);
                logger.complete();
                
                File profile = new File(getDefaultProfile());
                JaclScriptWriter jsw = new JaclScriptWriter(profile);
                jsw.initialize();
                this.profile.accept(jsw, null);
                jsw.complete();
                
                WsAdmin ws = this.getWsadminTask();
                ws.setConntype(this.conntype);
                ws.setLang(this.lang);
                ws.setUser(this.getWasuser());
                ws.setPassword(this.getWaspassword());
                // By this point properties is non-null, because validateGlobalAttributes fills in
                // a default.
                ws.setProperties(this.properties.getAbsolutePath());

                WkplcWsAdmin.setScript(profile.getAbsolutePath(), script.toString());

                // OS/400 only: both files are marked executable and given to QEJBSVR, and the
                // success flags the helpers return are ignored.
                if (isISeries()) {
                this.markFileExecutable(script.getAbsolutePath());
                this.changeFileOwner(script.getAbsolutePath(), "QEJBSVR");
                
                this.markFileExecutable(profile.getAbsolutePath());
                this.changeFileOwner(profile.getAbsolutePath(), "QEJBSVR");
                
                }
                ws.setFailonerror(true);
                // Runs only when executeWsAdmin is unset or exactly "true"; any other value, such
                // as "false" or "TRUE", stops once the files have been generated.
                String executeFlag = this.getProject().getProperty("executeWsAdmin");
                System.out.println(executeFlag);
                boolean shouldExecute = true;
                if((executeFlag != null) && !executeFlag.toString().equals("true")){
                	shouldExecute = false;
                }
                if(shouldExecute){
                // The directory comes from the EngineInstallLocation project property; writing
                // with FileOutputStream replaces any earlier curJaclScript.jacl, and this file,
                // not the task's script, is what wsadmin runs.
                File scriptFile = new File(this.getProject().getProperty("EngineInstallLocation") + "/config/work/was",  "curJaclScript.jacl");
            	Writer output = null;
            	output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(scriptFile), "UTF8"));
            	output.write(WkplcWsAdmin.getScript().toString());
            	output.flush();
            	output.close();
            	if (isISeries()) {
                this.markFileExecutable(scriptFile.getAbsolutePath());
                this.changeFileOwner(scriptFile.getAbsolutePath(), "QEJBSVR");
            	}
            	ws.setScript(scriptFile.getAbsolutePath());
                ws.execute();
                // Reached only when wsadmin returns without throwing.
                WkplcWsAdmin.destroy();
                }
            } catch (Exception e) {
                // Any failure, including a wsadmin error raised because failonerror is true, is
                // printed and rethrown wrapped in a BuildException.
                e.printStackTrace();
                throw new BuildException(e);
            }
        } else {
            // A default script path that does not exist leads here, to the bean-based execution of
            // the base class.
            super.executeTask();
        }
    }
       

    
    /**
     * Created on first use and then reused, with the same project, owning target and location as
     * this task.
     */
    protected WsAdmin getWsadminTask() {
    	if (this.wsadminTask == null) {
        	this.wsadminTask = new WsAdmin();
        	wsadminTask.setProject(this.getProject());
        	wsadminTask.setTaskName("wsadmin");
        	wsadminTask.setOwningTarget(this.getOwningTarget());
        	wsadminTask.setLocation(this.getLocation());
    	}
    	return this.wsadminTask;
    }
    
	/**
	 * Defaults properties to <home>/config/work/was/jacl.properties, which must exist. A missing
	 * script defaults to <home>/config/was/<script name>.<lang> without an existence check, which
	 * is what lets executeTask fall back; a script that was given explicitly must exist.
	 */
	protected void validateGlobalAttributes() throws BuildException {
		if (this.properties == null) {
			this.properties = new File(
					this.getConfigEngineHome() + CONFIG_WORK_DIR_PATH_SEGMENT + DEFAULT_JACL_PROPERTIES_FILE_NAME);
		}
		if (!this.properties.isFile()) {
            throw new BuildException(this.properties.getAbsolutePath() + " is not a file or does not exist.");
		}
		
		if (this.script == null) {
			this.script = new File(this.getDefaultScript());
		} else if (!this.script.isFile()) {
            throw new BuildException(this.script.getAbsolutePath() + " is not a file or does not exist.");
		}
		
		super.validateGlobalAttributes();
	}
	
	/**
	 * Attempts to chmod the given filename.
	 * 
	 * @param filename
	 * @return true if successfully marked; false otherwise.
	 */
	private boolean markFileExecutable(String filename) {
		boolean isFileMarkedExecutable = false;
		
		if (this.platformRequiresExecutableFilesToBeMarked()) {
			StringBuffer buff = new StringBuffer();
			buff.append(COMMAND_MARK_EXECUTABLE);
			buff.append(" ");
			buff.append(filename);
			String cmd = buff.toString();
            
            int waitFlag = 0;
            try {
                Process proc = Runtime.getRuntime().exec(cmd);
                try {
                    while (waitFlag == 0) {
                        try {
                            proc.waitFor();
                            
                            int exitValue = proc.exitValue();
                            if (exitValue == 0) {
                                isFileMarkedExecutable = true;
                            }

                            waitFlag = 1;
                        } catch (InterruptedException e) {
                            try {
                                Thread.sleep(INTERVAL_PROC_WAIT);
                            } catch (Exception e2) {
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
		} else {
			isFileMarkedExecutable = true;
		}
        
        return isFileMarkedExecutable; 
	}

	/**
	 * Attempts to chown the given filename to the given owner.
	 * 
	 * @param filename
	 * @param owner
	 * @return true if the owner was successfully changed; false otherwise.
	 */
	private boolean changeFileOwner(String filename, String owner) {
		boolean returnValue = false;
		
		StringBuffer buff = new StringBuffer();
		buff.append(COMMAND_CHANGE_FILEOWNER);
		buff.append(" ");
		buff.append(owner);
		buff.append(" ");
		buff.append(filename);
		String cmd = buff.toString();
        
        int waitFlag = 0;
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            try {
                while (waitFlag == 0) {
                    try {
                        proc.waitFor();
                        
                        int exitValue = proc.exitValue();
                        if (exitValue == 0) {
                            returnValue = true;
                        }

                        waitFlag = 1;
                    } catch (InterruptedException e) {
                        try {
                            Thread.sleep(INTERVAL_PROC_WAIT);
                        } catch (Exception e2) {
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        return returnValue; 
	}
	
	/**
	 * Every platform that isWindows does not match counts as needing the chmod.
	 */
	private boolean platformRequiresExecutableFilesToBeMarked() {
		boolean required = true;
		
		if (isWindows()) {
			required = false;
		}
		
		return required;
	}
    
} // end AbstractBaseWsAdminWrapperTask
