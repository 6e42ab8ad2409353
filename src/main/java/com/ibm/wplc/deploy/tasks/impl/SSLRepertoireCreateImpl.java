/*
 * Creates or updates an SSL repertoire (SSLConfig), keyed by alias, under the Security object of
 * the cell, node and server scope. If an SSLConfig with the alias exists, its SecureSocketLayer
 * setting is overwritten with the key and trust store attributes, or created if missing. Otherwise
 * a new SSLConfig, its SecureSocketLayer setting and a CryptoHardwareToken with empty-string
 * fields are created. All changes are staged in one Session and saved once at the end. Failures
 * become a BuildException, and the session is discarded in finally.
 */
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

public class SSLRepertoireCreateImpl extends AbstractAdminBeanImpl {

	public void execute(ConnectionHelper connCtx, BeanProperties ctx) {

		ConfigService configService = null;
		Session session = new Session();
		String cell = ctx.getProperty("cell");
		String node = ctx.getProperty("node");
		String server = ctx.getProperty("server");
		// The alias is the lookup key: it decides whether an existing SSLConfig is updated or a
		// new one is created.
		String alias = ctx.getProperty("alias");
		
		//SSL attributes
		String keyFileName = ctx.getProperty("keyFileName");
		String keyFilePassword = ctx.getProperty("keyFilePassword");
		String keyFileFormat = ctx.getProperty("keyFileFormat");
		String trustFileName = ctx.getProperty("trustFileName");
		String trustFilePassword = ctx.getProperty("trustFilePassword");
		String trustFileFormat = ctx.getProperty("trustFileFormat");
		String clientAuthentication = ctx.getProperty("clientAuthentication");
		String securityLevel = ctx.getProperty("securityLevel");
		String enableCryptoHardwareSupport = ctx.getProperty("enableCryptoHardwareSupport");
		
		try {
			// This is the containment path of the Security object under the scope; resolve's [0]
			// throws if none exists, and the catch turns that into a BuildException.
			String securityScope = getScope(cell, node, server) + ":"
					+ "Security" + "=";

			configService = connCtx.getConfigServiceProxy();
			ObjectName securityObject = configService.resolve(session, securityScope)[0];
			ObjectName[] sslConfigs = configService.queryConfigObjects(session, securityObject, 
					ConfigServiceHelper.createObjectName(null, "SSLConfig"), null);
			// This list holds only the alias; it is written back to a matched SSLConfig and used
			// as the initial attributes of a new one.
			AttributeList sslRpAttributes = new AttributeList();
			sslRpAttributes.add(new Attribute("alias", alias));
			boolean sslAliasExist = false;
			
			// The loop has no break, so every SSLConfig with this alias receives the same
			// settings.
			for (int i = 0; i < sslConfigs.length; i++) {
				if (((String) configService.getAttribute(session, sslConfigs[i], "alias")).equals(alias)) {
					configService.setAttributes(session, sslConfigs[i], sslRpAttributes);
					AttributeList sslAttributes = new AttributeList();
					sslAttributes.add(new Attribute("keyFileName", keyFileName));
					sslAttributes.add(new Attribute("keyFilePassword", keyFilePassword));
					sslAttributes.add(new Attribute("keyFileFormat", keyFileFormat));
					sslAttributes.add(new Attribute("trustFileName", trustFileName));
					sslAttributes.add(new Attribute("trustFilePassword", trustFilePassword));
					sslAttributes.add(new Attribute("trustFileFormat", trustFileFormat));
					// Boolean.valueOf yields true only for "true" in any case: "TRUE" gives true,
					// while "yes" or a missing property gives false.
					sslAttributes.add(new Attribute("clientAuthentication", Boolean.valueOf(clientAuthentication)));
					sslAttributes.add(new Attribute("securityLevel", securityLevel));
					sslAttributes.add(new Attribute("enableCryptoHardwareSupport", Boolean.valueOf(enableCryptoHardwareSupport)));
					ObjectName sslType = ConfigServiceHelper.createObjectName(null, "SecureSocketLayer");					
					ObjectName[] sslStTypeOBs = configService.queryConfigObjects(session, sslConfigs[i], sslType, null);
					// With no SecureSocketLayer child yet, one is created in the SSLConfig's
					// "setting" attribute; otherwise only the first one found is overwritten.
					if(sslStTypeOBs.length <= 0){
						configService.createConfigData(session,sslConfigs[i], "setting", "SecureSocketLayer", sslAttributes);
						System.out.println("SSL alias" + alias + " create success.");
					}
					else
						configService.setAttributes(session,sslStTypeOBs[0], sslAttributes);
					// This flag is set on both the create and the overwrite paths, so either one
					// skips the new-repertoire branch below.
					sslAliasExist = true;
					System.out.println("SSL alias " + alias + " modify success.");
				}
			}
			if(sslAliasExist == false) {
				// The new SSLConfig is added to the Security object's "repertoire" list with just
				// its alias; its setting is then created under the returned ObjectName.
				ObjectName repertoire = configService.createConfigData(session,securityObject, "repertoire", "SSLConfig", sslRpAttributes);
				AttributeList sslAttributes = new AttributeList();
				sslAttributes.add(new Attribute("keyFileName", keyFileName));
				sslAttributes.add(new Attribute("keyFilePassword", keyFilePassword));
				sslAttributes.add(new Attribute("keyFileFormat", keyFileFormat));
				sslAttributes.add(new Attribute("trustFileName", trustFileName));
				sslAttributes.add(new Attribute("trustFilePassword", trustFilePassword));
				sslAttributes.add(new Attribute("trustFileFormat", trustFileFormat));
				sslAttributes.add(new Attribute("clientAuthentication", Boolean.valueOf(clientAuthentication)));
				sslAttributes.add(new Attribute("enableCryptoHardwareSupport", Boolean.valueOf(enableCryptoHardwareSupport)));
				sslAttributes.add(new Attribute("securityLevel", securityLevel));
				ObjectName ssl = configService.createConfigData(session, repertoire, "setting", "SecureSocketLayer", sslAttributes);
				System.out.println("SSL alias " + alias + " create success.");
				
				//Create CryptoHardwareToken
				ObjectName[] sslCryOBs = configService.queryConfigObjects(session, ssl,ConfigServiceHelper.createObjectName(null, "CryptoHardwareToken"), null);
				AttributeList token = new AttributeList();
				token.add(new Attribute("tokenType", ""));
				token.add(new Attribute("libraryFile", ""));
				token.add(new Attribute("password",""));

				// The token is created under the setting's "cryptoHardware" attribute when none is
				// found; otherwise the first one is overwritten with the same empty-string fields.
				if(sslCryOBs.length <= 0)
					configService.createConfigData(session, ssl, "cryptoHardware", "CryptoHardwareToken", token);
				else
					configService.setAttributes(session, sslCryOBs[0], token);
			}
			// One save commits whichever branch ran; until then, all changes exist only in this
			// session.
			configService.save(session, false);
		}
		catch (Exception e) {
			System.out.println("SSL alias " + alias + " create fail.");
			e.printStackTrace();
			throw new BuildException(e);
		}
		finally {
			try {
				if (configService != null)
					configService.discard(session);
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
