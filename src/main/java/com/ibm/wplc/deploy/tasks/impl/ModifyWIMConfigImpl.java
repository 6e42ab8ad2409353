package com.ibm.wplc.deploy.tasks.impl;

import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;
import com.ibm.ws.security.core.ContextManagerFactory;

import commonj.sdo.DataObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.eclipse.emf.ecore.sdo.EDataGraph;

public abstract class ModifyWIMConfigImpl extends BaseSecurityModify {

	public void execute(ConnectionHelper helper, BeanProperties props) {
		String cell = props.getProperty("cell");
        String wasuserhome = props.getProperty("wasuserhome");
               
        // Get path of wasRepository.root
        String wasRepositoryRoot = null;
        // A was.repository.root system property takes precedence; otherwise the root is built from
        // wasuserhome. Both paths get a trailing slash if they lack one.
        String repUnset = System.getProperty("was.repository.root");
       
        if (repUnset != null)  {
        	wasRepositoryRoot = repUnset;
        	if (!wasRepositoryRoot.endsWith("/") && !wasRepositoryRoot.endsWith("\\")) {
        		wasRepositoryRoot = wasRepositoryRoot + "/";
        	}
        }
        else if (cell != null && !cell.trim().equals("") && wasuserhome != null && !wasuserhome.trim().equals("")) {
        	if (!wasuserhome.endsWith("/") && !wasuserhome.endsWith("\\")) {
        		wasuserhome = wasuserhome + "/";
        	}
        	
        	// Example: wasuserhome /opt/prof and cell c1 give
        	// /opt/prof/config/cells/c1/wim/config/wimconfig.xml.
        	wasRepositoryRoot = wasuserhome+"config/";
	    }
        
        String cellsDir = wasRepositoryRoot + "cells/";
        String cellDir = cellsDir + cell;

        String wimConfigFile = cellDir +"/wim/config/wimconfig.xml";

        // check if file exists
        if (!new File(wimConfigFile).exists()){
        	// A missing file makes the whole task do nothing beyond printing the null path; no
        	// error is raised.
        	wimConfigFile = null;
        }

        System.out.println("wimConfigFilePath >" + wimConfigFile + "<");

        if (wimConfigFile != null) { // wimconfig.xml found

        	Map<String, String> properties = Util.getProperties(props);

			// Failures are printed and rethrown, so a failed read, change or save stops the build.
			try{
				DataObject config = getConfig();
				
				// The file is rewritten only when the subclass returns true, so a run with no
				// effective change leaves it untouched.
				if (changeWIMConfig(config, props, properties))
					saveConfig(config, wimConfigFile);
			}catch (Exception e)
			{
				e.printStackTrace();
				throw new BuildException(e);
			}
		}
	}

	/**
	 * Must set necessary properties
	 * @param config
	 * @param props
	 * @param properties
	 * @return true if the config object has been changed
	 */
	protected abstract boolean changeWIMConfig(DataObject config,
			BeanProperties props, Map<String, String> properties) throws Exception;
	
	/**
	 * Instance initialisers run in textual order, so lineSep must stay above XML_COPYRIGHT or the
	 * block would be built with null separators.
	 */
	String lineSep = System.getProperty("line.separator");
	final String XML_COPYRIGHT = lineSep + "<!--" + lineSep
			+ "  Begin Copyright" + lineSep 
			+ lineSep 
			+ "  Licensed Materials - Property of IBM" + lineSep 
			+ lineSep
			+ "  virtual member manager" + lineSep
			+ lineSep 
			+ "  (C) Copyright IBM Corp. 2005 All Rights Reserved." + lineSep 
			+ lineSep 
			+ "  US Government Users Restricted Rights - Use, duplication or "
			+ lineSep
			+ "  disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + lineSep 
			+ lineSep
			+ "  End Copyright" + lineSep + "-->" + lineSep;
	
	/**
	 * Assigned in getConfig before the privileged action that calls getConfig on it runs.
	 */
	Service vmmService;
	
	/**
	 * Retrieves repository DataObject reference by its id.
	 * 
	 * @param repositoryId - id of the repository
	 * @param configDO
	 * @return DataObject reperenting repository
	 */
	protected DataObject getRepository(String repositoryId, DataObject configDO) {
		DataObject repo =  null;
		List repos = configDO.getList("repositories");
		for (int i = 0; i < repos.size(); i++) {
			DataObject item = (DataObject) repos.get(i);
			// The id match is exact and case-sensitive and stops at the first hit; no match
			// returns null.
			if (item.getString("id").equals(repositoryId)) {
				repo = item;
				break;
			}
		}
		return repo;
	}
	
	private DataObject getConfig() throws Exception {
		
        vmmService = new LocalServiceProvider(null);

		PrivilegedExceptionAction peAction = new PrivilegedExceptionAction() {
            public Object run() throws RemoteException, WIMException
            {
                return vmmService.getConfig();
            }
        };
        
        DataObject configDO = null;

        System.out.println("get config...");

        try {
            // runAsSystem executes the action under the system identity; on
            // PrivilegedActionException the trace is printed and configDO stays null.
            configDO = (DataObject) ContextManagerFactory.getInstance().runAsSystem(peAction);
        } catch (PrivilegedActionException exc) {
            exc.printStackTrace();
        }
        
        System.out.println("done.");
        
        // A null result is returned to execute, not thrown.
        if (configDO == null){
        	System.out.println("configDO is null!");
        	return null; 
        }
        else return configDO;
	}

	private void saveConfig(DataObject configDO, String fileName)
			throws Exception {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        EDataGraph edg = (EDataGraph)configDO.getDataGraph();
	        edg.getDataGraphResource().save(baos,null);
	        byte[] byteArray = insertCopyright(baos);
	        FileOutputStream out = new FileOutputStream(fileName);
	        out.write(byteArray);
	        out.close();

	        System.out.println("Config saved to " + fileName);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	private byte[] insertCopyright(ByteArrayOutputStream baos)
			throws Exception {

		// The serialised output is decoded as UTF-8 and the result is re-encoded as UTF-8.
		StringBuffer sb = new StringBuffer(baos.toString("UTF-8"));

		int p1 = sb.indexOf("<?");
		int p2 = sb.indexOf("?>");
		// The block is inserted only when the output starts with an XML declaration; if its
		// closing ?> sits at index 36, the text goes in at index 38.
		if ((p1 == 0) && (p2 > 0)) {
			sb.insert(p2 + 2, XML_COPYRIGHT);
			return sb.toString().getBytes("UTF-8");
		}
		// no XML declaration found - keep the output unchanged
		return baos.toByteArray();
	}
}
