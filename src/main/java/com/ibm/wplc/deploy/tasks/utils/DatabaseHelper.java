/*
 * Maps a database provider type, an XA flag, a JDBC driver type and, for some types, the platform
 * or connection URL onto the name of a provider template or a datasource template. Both static
 * methods parse their string inputs the same way and then walk one if-else chain on providerType.
 * An unmatched type leaves the name "default", as does an unrecognised URL in the provider lookup.
 * Neither method keeps state, so they can be called in any order, and each prints its inputs and
 * its chosen name to standard output.
 */
package com.ibm.wplc.deploy.tasks.utils;

public class DatabaseHelper {
	private final static String DERBY="derby";
	private final static String DB2="db2";
	private final static String DB2_ZOS="db2_zos";
	private final static String DB2_ISERIES="db2_iseries";
	private final static String ORACLE="oracle";
	private final static String INFORMIX="informix";
	private final static String SQLSERVER="sqlserver";
	private final static String SQLSERVER2005="sqlserver2005";
	
	/**
	 * providerType must be non-null on every call, platform must be non-null when the type is
	 * DB2_ZOS, and dbUrl must be non-null when it is SQLSERVER2005, because each is dereferenced
	 * without a check. Example: (DB2, null, "2", url, any) gives the legacy type 2 XA template,
	 * since a missing XA flag means XA.
	 */
	public static String getJdbcProviderTemplateName(String providerType, String useXAString, String dbDriverTypeString, String dbUrl, String platform){
		String templateName = "default";
		System.out.println("useXAString: "+useXAString + " DbDriverTypeString: "+dbDriverTypeString+" DbUrl: "+dbUrl);
		
		// Once a flag is given, only a case-insensitive "true" keeps XA on, so "yes", "1" or an
		// empty string all turn it off.
		boolean useXA=true; //if not specified use XA
		int dbDriverType=4;
		if (useXAString!=null){
			if (useXAString.equalsIgnoreCase("true")){
				useXA=true;
			}else{
				useXA=false;
			}
		}
		// The literal ${DbDriverType} is treated like null and keeps type 4. Any other text must
		// parse as an int, or parseInt throws NumberFormatException out of the method. Every value
		// except 2 takes the type 4 branches below, so "3" behaves exactly like 4.
		if (dbDriverTypeString!=null && !dbDriverTypeString.equals("${DbDriverType}") ){
			dbDriverType=Integer.parseInt(dbDriverTypeString);
		}

		System.out.println("useXA: "+useXA+ " DbDriverType: "+dbDriverType);

		// Matching is case-sensitive, so "DB2" or "Oracle" match no branch and the method returns
		// "default".
		if (providerType.equals(DERBY)) {
			if (useXA) {
				templateName = "Derby JDBC Provider (XA)";
			} else {
				templateName = "Derby JDBC Provider";
			}
		}else if (providerType.equals(DB2)) {
			if ((dbDriverType == 2)) {
				if (useXA) {
					templateName = "DB2 Legacy CLI-based Type 2 JDBC Driver (XA)";
				} else {
					templateName = "DB2 Legacy CLI-based Type 2 JDBC Driver";
				}
			} else {
				// default type 4
				if (useXA) {
					templateName = "DB2 Universal JDBC Driver Provider (XA)";
				} else {
					templateName = "DB2 Universal JDBC Driver Provider";
				}
			}
		}else if (providerType.equals(DB2_ZOS)) {
			// On platform "390" the XA flag is not consulted: type 2 gets the non-XA provider and
			// every other type gets the XA one.
			if (platform.equals("390")) {//zos
				//native type 2
				if ((dbDriverType == 2)) {
					templateName = "DB2 Universal JDBC Driver Provider";
				} else {
					// default type 4
					templateName = "DB2 Universal JDBC Driver Provider (XA)";
				}
			} else {// distributed
				if ((dbDriverType == 2)) {
					if (useXA) {
						templateName = "DB2 Legacy CLI-based Type 2 JDBC Driver (XA)";
					} else {
						templateName = "DB2 Legacy CLI-based Type 2 JDBC Driver";
					}
				} else {
					// default type 4
					if (useXA) {
						templateName = "DB2 Universal JDBC Driver Provider (XA)";
					} else {
						templateName = "DB2 Universal JDBC Driver Provider";
					}
				}
			}
		}else if (providerType.equals(DB2_ISERIES)){  
			if ((dbDriverType ==2)){
				if (useXA){
					templateName = "DB2 UDB for iSeries (Native XA)";
				}else{
					templateName = "DB2 UDB for iSeries (Native)";
				}				
			}else{
				//must be using default type 4  -- AKA the "Toolbox Driver"
				if (useXA){
					templateName = "DB2 UDB for iSeries (Toolbox XA)";
				}else{
					templateName = "DB2 UDB for iSeries (Toolbox)";
				}
			}				
		}else if (providerType.equals(ORACLE)) {
			if ((useXA)) {
				templateName = "Oracle JDBC Driver (XA)";
			} else {
				templateName = "Oracle JDBC Driver";
			}			
		}else if (providerType.equals(INFORMIX)) {
			if (useXA) {
				templateName = "Informix JDBC Driver (XA)";
			} else {
				templateName = "Informix JDBC Driver";
			}
		}else if (providerType.equals("sqlserver")) {
			// deprecated driver for MSSQL 2000
			if (useXA) {
				templateName = "Microsoft JDBC driver for MSSQLServer 2000 (XA)";
			} else {
				templateName = "Microsoft JDBC driver for MSSQLServer 2000";
			}
		}else if (providerType.equals(SQLSERVER2005)) {
			// use URL to determine which driver
			if ( dbUrl.indexOf("jdbc:datadirect:sqlserver://") ==0 ){
				//datadirect type4 driver
				if (useXA){
					templateName = "DataDirect ConnectJDBC type 4 driver for MS SQL Server Provider Only (XA)";
				}else{
					templateName = "DataDirect ConnectJDBC type 4 driver for MS SQL Server Provider Only";
				}				
			} else if ( dbUrl.indexOf("jdbc:sqlserver://") ==0 ){
				//microsoft type4 driver
				if (useXA){
					templateName = "Microsoft SQL Server JDBC Driver (XA)";
				}else{
					templateName = "Microsoft SQL Server JDBC Driver";
				}				
			} else {
				// Reached when dbUrl starts with neither prefix at index 0, for example when it
				// has a leading space. Nothing is thrown, and the method still returns "default"
				// to its caller.
				System.out.println("ERROR: Invalid URL "+dbUrl);
				System.out.println("must be one of: jdbc:datadirect:sqlserver://... or jdbc:sqlserver://");			
			}
		}
		
		System.out.println("using template: "+templateName);
		return templateName;

	}	
	/**
	 * Parses its flags as getJdbcProviderTemplateName does and branches the same way per provider
	 * type, but it returns datasource template names and takes no URL, so SQLSERVER2005 always
	 * maps to one driver family chosen only by XA. The XA flag is held as an int, 1 or 0, with the
	 * same meaning as the boolean there.
	 */
	public static String getDatasourceTemplateName(String providerType, String useXAString, String dbDriverTypeString, String platform){
		String templateName = "default";
		System.out.println("useXAString: "+useXAString + " DbDriverTypeString: "+dbDriverTypeString);
		
		int useXA=1; //if not specified use XA
		int dbDriverType=4;
		if (useXAString!=null){
			if (useXAString.equalsIgnoreCase("true")){
				useXA=1;
			}else{
				useXA=0;
			}
		}
		if (dbDriverTypeString!=null && !dbDriverTypeString.equals("${DbDriverType}") ){
			dbDriverType=Integer.parseInt(dbDriverTypeString);
		}

		if (providerType.equals(DERBY)) {
			if (useXA!=0) {
				templateName = "Derby JDBC Driver XA DataSource";
			} else {
				templateName = "Derby JDBC Driver DataSource";
			}
		}else if (providerType.equals(DB2)) {
			if ((dbDriverType == 2)) {
				if (useXA!=0) {
					templateName = "DB2 Legacy CLI-based JDBC Driver XA DataSource";
				} else {
					templateName = "DB2 Legacy CLI-based JDBC Driver DataSource";
				}
			} else {
				// default type 4
				if (useXA!=0) {
					templateName = "DB2 Universal JDBC Driver XA DataSource";
				} else {
					templateName = "DB2 Universal JDBC Driver DataSource";
				}
			}
		}else if (providerType.equals(DB2_ZOS))
		{
			// On z/OS the XA flag is ignored here as well: type 2 picks the non-XA datasource, any
			// other type the XA one.
			if (platform.equals("390")) {//zos 
				//native type 2
				if ((dbDriverType == 2)) {
					templateName = "DB2 Universal JDBC Driver DataSource";
				} else {
					// default type 4
					templateName = "DB2 Universal JDBC Driver XA DataSource";
				}
			} else {// distributed
				// Off platform "390", type 2 yields the same RRS datasource name whether XA is set
				// or not.
				if ((dbDriverType == 2)) {
					// native type 2 
					if (useXA!=0) {
						templateName = "DB2 for zOS Local JDBC Driver DataSource (RRS)";
					} else {
						templateName = "DB2 for zOS Local JDBC Driver DataSource (RRS)";
					}
				} else {
					// default type 4
					if (useXA!=0) {
						templateName = "DB2 Universal JDBC Driver XA DataSource";
					} else {
						templateName = "DB2 Universal JDBC Driver DataSource";
					}
				}
			}			
		}else if (providerType.equals(DB2_ISERIES)){  
			if ((dbDriverType ==2)){
				if (useXA!=0){
					templateName = "DB2 UDB for iSeries (Native XA) DataSource";
				}else{
					templateName = "DB2 UDB for iSeries (Native) DataSource";
				}				
			}else{
				//must be using default type 4  -- AKA the "Toolbox Driver"
				if (useXA!=0){
					templateName = "DB2 UDB for iSeries (Toolbox XA) DataSource";
				}else{
					templateName = "DB2 UDB for iSeries (Toolbox) DataSource";
				}
			}				
		}else if (providerType.equals(ORACLE)) {
			if ((useXA!=0)) {
				templateName = "Oracle JDBC Driver XA DataSource";
			} else {
				templateName = "Oracle JDBC Driver DataSource";
			}			
		}else if (providerType.equals(INFORMIX)) {
			if (useXA!=0) {
				templateName = "Informix JDBC Driver XA DataSource";
			} else {
				templateName = "Informix JDBC Driver DataSource";
			}
		}else if (providerType.equals("sqlserver")) {
			//deprecated driver for MSSQL 2000
			if (useXA!=0) {
				templateName = "Deprecated - Microsoft JDBC driver for SQL Server 2000 XA DataSource";
			} else {
				templateName = "Deprecated - Microsoft JDBC driver for SQL Server 2000 DataSource";
			}
		}else if (providerType.equals(SQLSERVER2005)) {
			if (useXA!=0) {
				templateName = "DataDirect ConnectJDBC for SQL Server XA DataSource";
			} else {
				templateName = "DataDirect ConnectJDBC for SQL Server DataSource";
			}
		}
		
		System.out.println("using template: "+templateName);
		return templateName;

	}	
}
