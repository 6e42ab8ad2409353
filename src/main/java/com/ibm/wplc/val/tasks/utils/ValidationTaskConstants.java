package com.ibm.wplc.val.tasks.utils;

/**
 * Static constants
 * 
 */
public class ValidationTaskConstants {

	/**
	 * Name of task to hand
	 * 
	 */
	public static final String CR_VARIABLES = "create-was-variables";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_VARIABLES = "remove-was-variables";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_EAR = "create-ear";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_EAR = "remove-ear";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_JDBC_PROV = "create-jdbc-provider";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_JDBC_PROV = "remove-jdbc-provider";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_DATASOURCE = "create-datasource";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_DATASOURCE = "remove-datasource";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_J2C_AUTH = "create-j2c-auth";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_J2C_AUTH = "remove-j2c-auth";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String DEPLOY_PORTLETS = "deploy-portlets";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_PORTLETS = "remove-portlets";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_SERVER = "create-server";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_SERVER = "remove-server";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String PRE_BASIC_CONF = "pre-basic-config";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String PRE_UN_BASIC_CONF = "pre-uninstall-basic-config";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String POST_BASIC_CONF = "post-basic-config";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String POST_UN_BASIC_CONF = "post-uninstall-basic-config";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_JVM_PROPERTIES = "create-jvm-custom-properties";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_JVM_PROPERTIES = "remove-jvm-custom-properties";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String PRE_CONN_DATABASE = "pre-connect-database";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String POST_CONN_DATABASE = "post-connect-database";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_URLS = "create-urls";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_URLS = "remove-urls";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_CUR_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_CUR_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_GLOB_SEC_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_GLOB_SEC_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_LDAP_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_LDAP_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_LOC_OS_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_LOC_OS_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_SSL_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_SSL_PROP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_SSL_REP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_SSL_REP = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String CR_TRUST_ASSOC_INTER = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String RM_TRUST_ASSOC_INTER = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String MD_CUR_SEC = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String MD_CRYPT_TOK = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String MD_DEPLOYED_OBJ = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String MD_GLOB_SEC = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String MD_LDAP_SEC = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String MD_LOC_OS_SEC = "";
	/**
	 * Name of task to handle
	 * 
	 */
	public static final String MD_LTPA_SEC = "";

	// Other constants
	public static final String DIVIDER = "---------------------------";

}
