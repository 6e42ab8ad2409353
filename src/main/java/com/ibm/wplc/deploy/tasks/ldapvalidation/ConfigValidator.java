/*
 * Checks a WebSphere VMM LDAP repository configuration against the LDAP server's own schema and
 * prints possible problems, without changing the configuration. changeWIMConfig drives the run: it
 * loads a table of LDAP syntax OIDs and matching VMM data types from a classpath resource, reads
 * the VMM property schema and attribute mappings for PersonAccount and Group, then for each entity
 * reads the MUST and MAY attributes of the configured object classes and their superclasses over
 * JNDI. The comparison fills three per-entity result maps: properties with no LDAP attribute,
 * properties LDAP requires but VMM does not, and properties whose VMM type does not fit the LDAP
 * syntax. Instance maps carry state between these steps, so the order of calls in changeWIMConfig
 * matters. A last check reports dummy member settings that do not fit the LDAP server type.
 */
package com.ibm.wplc.deploy.tasks.ldapvalidation;

import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.client.LocalServiceProvider;
import com.ibm.websphere.wim.exception.WIMException;
import com.ibm.wplc.deploy.tasks.impl.ModifyWIMConfigImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;

import commonj.sdo.DataObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ConfigValidator extends ModifyWIMConfigImpl {
	/**
	 * Rebuilt by each readLDAPSchema call, so it holds only the attributes of the entity type
	 * currently being checked.
	 */
	LDAPSchema ldapSchema;
	
	/** maps OIDs to LDAP att's */
	private Map<String, LdapAttributeDefinition> oid2AttDef = new HashMap<String, LdapAttributeDefinition>(64);
	
	/** LDAP syntax OID <-> WAS VMM syntax mapping */
	private Map<String,List<String>> oid2VMM = new HashMap<String,List<String>>(16);
	/**
	 * Reverse of oid2VMM: lowercased VMM type name to every syntax OID listed for it, in file
	 * order; checkSyntaxConsistency uses it to decide whether a pairing is acceptable.
	 */
	private Map<String,List<String>> VMM2oids = new HashMap<String,List<String>>(16);	
	
	/**
	 * Entity type name to its VMM properties, keyed by lowercased property name; filled by
	 * readVMMConfig and pruned of properties configured as not supported.
	 */
	private Map<String,Map<String,PropertyDefinition>> name2propDef = new HashMap<String,Map<String,PropertyDefinition>>(64);
	/**
	 * Attribute definitions whose schema entry had no SYNTAX; readLDAPSchema drains it by giving
	 * each the syntax of its super attribute.
	 */
	private Set<LdapAttributeDefinition> incomplete = new HashSet<LdapAttributeDefinition>(8);

	/**
	 * Result maps keyed by entity type; changeWIMConfig must put an empty set or map for an entity
	 * before the check methods run, since they add to the entry without a null check.
	 */
	Map<String,Set<String>> additionalUnsupportedAttributes = new HashMap<String,Set<String>>();
	Map<String,Set<String>> missingRequiredAttributes = new HashMap<String,Set<String>>();
	Map<String,Map<String,String[]>> inconsistentSyntax = new HashMap<String,Map<String,String[]>>();		

	private void findAttributeRelatedProblems(String entityType) {		
		//
		// List WAS VMM attributes that are required but not configured as such ...
		//
		checkRequiredAttributes(entityType);
		//		
		// List WAS VMM attributes with no corresponding LDAP definitions ...
		//
		checkExistenceInLDAP(entityType);
	}

	/**
	 * Prints one warning per group member attribute whose dummyMember contradicts the server type.
	 * The type is lowercased first, so "AD2003" becomes "ad2003", starts with "ad" and must have
	 * no dummy member, while a type starting with "domino" must have one. A blank or
	 * whitespace-only value counts as absent, and types matching neither rule are not checked.
	 */
	private void checkDummyMember(DataObject config) {
		String 		ldapType = config.getString("ldapServerType").toLowerCase(Locale.ENGLISH);
		List<DataObject> members = config.getDataObject("groupConfiguration").getList("memberAttributes");
		
		boolean 	mustNotHaveDummyMember = ldapType.equalsIgnoreCase("SUNONE") || ldapType.equalsIgnoreCase("NDS") || ldapType.startsWith("ad");									
		boolean 	needsDummyMember = ldapType.startsWith("ids") || ldapType.equalsIgnoreCase("SECUREWAY") || ldapType.startsWith("domino");										   
		String[] 	dummyMember = null;
		DataObject 	dm = null;

		for (int i=0; i<members.size(); i++) {
			dm = (DataObject)members.get(i);
			String dummyID = dm.getString("dummyMember");
			if (mustNotHaveDummyMember) {
				if (dummyID != null && dummyID.trim().length() != 0) {					
					System.out.println("There should no dummy member specified for ldapType "+ldapType);
				}
			}
			else {
				if (needsDummyMember) {
					if (dummyID == null || dummyID.trim().length() == 0) {					
						System.out.println("There should be a dummy member specified for ldapType "+ldapType);
					}					
				}
			}
		}		
	}

	/**
	 * For each required attribute in the given entity type:
	 *   Does VMM config show it as such?
	 */
	private void checkRequiredAttributes(String entity) {
		// Matches on the VMM property's LDAP name, which is the configured mapping target or else
		// the property name itself, ignoring case; a VMM property mapped to an LDAP MUST attribute
		// but not marked required for this entity is recorded by its VMM name.
		for (LdapAttributeDefinition ldapAttr : ldapSchema.getRequiredAttributes(entity)) {
			for (PropertyDefinition vmmProp : name2propDef.get(entity).values()) {
				if (vmmProp.ldapName.equalsIgnoreCase(ldapAttr.getName())) {
					if (!vmmProp.isRequired()) {
						missingRequiredAttributes.get(entity).add(vmmProp.getName());
					}
				}
			}
		}
	}
	
	/**
	 * For each WAS VMM definition:
	 *   Does an equivalently named attribute exist in LDAP?
	 */
	private void checkExistenceInLDAP(String entity) {
		
		// The label lets a match in either inner loop skip straight to the next property, so MUST
		// attributes are searched before MAY ones and only the first match gets a syntax check.
		vmmProps:
		for (PropertyDefinition vmmProp : name2propDef.get(entity).values()) {
			
			//
			// find LDAP required or optional attribute
			// with name equal (ignoring case) to 
			// current WAS VMM property name ...
			//
			
			//
			//search in must attributes ...			
			//
			for (LdapAttributeDefinition ldapAttr : ldapSchema.getRequiredAttributes(entity)) {
				if (vmmProp.ldapName.equalsIgnoreCase(ldapAttr.getName())) {
					checkSyntaxConsistency(entity, vmmProp, ldapAttr);
					continue vmmProps;
				}				
			}
													
			//
			//search in may attributes ...
			//			
			for (LdapAttributeDefinition ldapAttr : ldapSchema.getOptionalAttributes(entity)) {
				if (vmmProp.ldapName.equalsIgnoreCase(ldapAttr.getName())) {
					checkSyntaxConsistency(entity, vmmProp, ldapAttr);
					continue vmmProps;
				}
			}
			//
			//else: mark for checking whether property should be 
			//reported as unsupported ...
			//
			additionalUnsupportedAttributes.get(entity).add(vmmProp.getName());
		}		
	} // end of checkExistenceInLDAP()
	
	private void checkSyntaxConsistency(String entity,PropertyDefinition vmmProp, LdapAttributeDefinition ldapAttr){
		String vmmType = vmmProp.getType();
		// The VMM type is lowercased to match the keys readProposedMappings builds. A property is
		// recorded with its VMM type and the LDAP syntax OID when its type has no row in the table
		// or the table does not list that OID for it; an attribute whose syntax stayed null is
		// never listed, so it is recorded too.
		List<String> vmmPossible = VMM2oids.get(vmmType.toLowerCase(Locale.ENGLISH));
		if (vmmPossible == null || !vmmPossible.contains(ldapAttr.getSyntaxOID())) {
			inconsistentSyntax.get(entity).put(vmmProp.getName(),new String[]{vmmProp.getType(),ldapAttr.getSyntaxOID()});
		}
		
	}
	
	/**
	 * For each entity, asks the local VMM service for that entity type's property schema, stores
	 * the converted definitions in name2propDef and then applies the repository's attribute
	 * configuration; the store must come first because readVMMAttributeConfiguration edits that
	 * entry in place. Returns entity type to configured LDAP object class names.
	 */
	private Map<String,List<String>> readVMMConfig(String repositoryID, String[] entities, DataObject config) 
	throws RemoteException, WIMException, NamingException, CreateException {
		LocalServiceProvider sp = new LocalServiceProvider(null);	
		DataObject request = null;
		
		Map<String,List<String>> ocMap = new HashMap<String,List<String>>(3);

		for (int i=0; i<entities.length; i++) {
			request = sp.createRootDataObject();
			request.createDataObject("controls",
					 "http://www.ibm.com/websphere/wim",
					 "PropertyDefinitionControl").setString("entityTypeName", entities[i]);
			DataObject result = sp.getSchema( request );
			name2propDef.put(entities[i], convertDO2AttributeDefinitions(result,entities[i]));
			ocMap.put(entities[i], readVMMAttributeConfiguration(sp,repositoryID,entities[i],config));
		}
		return ocMap;
	}
	
	private List<String> readVMMAttributeConfiguration(Service s, String repositoryID, String entity, DataObject config) 
	throws RemoteException, WIMException {
		// Returned when config is null or no ldapEntityTypes entry names this entity; it is the
		// immutable shared empty list.
		List<String> objectClasses = Collections.EMPTY_LIST; // this is the default return value - i.e., no object classes ...
	
		if (config != null) {		
			DataObject attrConfig = config.getDataObject("attributeConfiguration");
			List attM = attrConfig.getList("attributes");
			DataObject mapping = null;
					
			for (int i=0; i<attM.size(); i++) {
				mapping = (DataObject)attM.get(i);
				String propName = mapping.getString("propertyName");
				String ldapName = mapping.getString("name");
				// Mappings with a blank property name or blank LDAP name are ignored.
				if (propName == null || propName.trim().equals("")) {
					continue;
				}
				else if (ldapName == null || ldapName.trim().equals("")) {
					continue;
				}
				List entityTypes = mapping.getList("entityTypes");
				// A mapping with no entity types applies to every entity. Property names are
				// matched in lowercase, the key form convertDO2AttributeDefinitions uses; a
				// mapping for a property unknown to the schema is skipped.
				if (entityTypes.isEmpty() || entityTypes.contains(entity)) {					
					PropertyDefinition pd = (PropertyDefinition)name2propDef.get(entity).get(propName.toLowerCase(Locale.ENGLISH));
					if (pd != null) {
						pd.setLDAPName(ldapName);
					}
				}
			}
			//
			// Now that the LDAP names have been set,
			// remove all the other attributes ...
			//
			List pnss = attrConfig.getList("propertiesNotSupported");
			DataObject pns = null;
			// Removing properties listed as not supported keeps them out of every later check, so
			// they are never reported.
			for (int j=0; j<pnss.size(); j++) {
				pns = (DataObject)pnss.get(j);
				String name = pns.getString("name");
				PropertyDefinition pd = (PropertyDefinition)name2propDef.get(entity).remove(name.toLowerCase(Locale.ENGLISH));
			}
			
			//
			// Read configured object class ...
			//
		
			Iterator ldapET = ((List)config.getList("ldapEntityTypes")).iterator();
			DataObject cur = null;
			// The first ldapEntityTypes entry whose name equals the entity exactly supplies the
			// object classes.
			while (ldapET.hasNext()) {
				cur = (DataObject)ldapET.next();
				if (entity.equals(cur.get("name"))) {
					objectClasses = (List<String>)cur.getList("objectClasses");
					break;
				}
			}
		}
		return objectClasses;
	}
	
	/**
	 * Builds a map from lowercased property name to a definition with the data type, multi-valued
	 * flag and whether this entity is among the property's required entity types; returns null
	 * when the schema result has no property list.
	 */
	private Map<String,PropertyDefinition> convertDO2AttributeDefinitions(DataObject result, String entity) {	
		
		List l = null;
		PropertyDefinition pd = null;
		String propName = null;
		String propType = null;
		boolean isMulti = false;
		boolean isReq = true;	 
		Map<String,PropertyDefinition> propDefs = null;
		
		List e = result.getDataObject("schema").getList("propertySchema");
		if (e != null) {
			// performance optimization for map lookups ...
			propDefs = new HashMap<String,PropertyDefinition>((int)(e.size()/0.7));					
			for (int i=0; i<e.size(); i++) {
				DataObject ft = (DataObject)e.get(i);
				propName = (String)ft.getString("propertyName");
				propType = (String)ft.getString("dataType");
				isMulti	 = Boolean.valueOf(ft.getBoolean("multiValued")).booleanValue();	 
				l = ft.getList("requiredEntityTypeNames");
				isReq = l.contains(entity);
				pd = new PropertyDefinition(propName, propType, isMulti, isReq);
				//@todo: read isReadOnly from WAS VMM schema ...					
				propDefs.put(propName.toLowerCase(Locale.ENGLISH),pd);
			}		
		}
		return propDefs;
	}
	
	/**
	 * Builds a fresh LDAPSchema for one entity. Class definitions of the configured object classes
	 * form a work list: each MUST or MAY value is resolved to an attribute definition and added,
	 * and each SUP value queues the superclass, so inherited attributes are collected too.
	 * Afterwards, attributes left without a syntax are resolved through their super attribute.
	 */
	private void readLDAPSchema(Hashtable env, List<String> ldapET, String entity) throws NamingException {		
		
		DirContext schemaContext = new InitialDirContext(env);	
		SearchControls searchCtls = null;
		ldapSchema = new LDAPSchema();
		
		LdapAttributeDefinition ldapAttDef;
		
		DirContext objSchema = schemaContext.getSchema("");
		String teName = null;
		String teVal = null;
		Attributes teAtts = null;
		LdapAttributeDefinition curAD = null;
		DirContext classDef  = null;
		List<DirContext> classDefs = new ArrayList<DirContext>();
		
		for (String ocName : ldapET) {
			classDefs.add((DirContext)objSchema.lookup("ClassDefinition/"+ocName));
		}
		//
		// get all attributes defined for all given object classes ...
		//
		while (!classDefs.isEmpty()) {
			classDef = classDefs.remove(0);			
			teAtts = classDef.getAttributes(""); // request all attributes ...
			for (NamingEnumeration enm = teAtts.getAll(); enm.hasMore(); ) {		
				
				Attribute atr = (Attribute)enm.next();
				//
				// containing MAY and MUST attributes ...
				//				
				teName = atr.getID();
				for (NamingEnumeration teEnm = atr.getAll(); teEnm.hasMore(); ) {
					teVal = (String)teEnm.next();
					// teName is fixed for the attribute being walked, so only the MAY, MUST and
					// SUP attributes of a class definition act; other values are read and ignored.
					if ("MAY".equals(teName) || "MUST".equals(teName)) {
						ldapAttDef = getLDAPAttDef(schemaContext, teVal);
						oid2AttDef.put(ldapAttDef.getSyntaxOID(),ldapAttDef);
						if ("MAY".equals(teName)) {
							ldapSchema.addOptionalAttribute(entity,ldapAttDef);
						}
						else {
							ldapSchema.addRequiredAttribute(entity,ldapAttDef);
						}
					}
					//
					// store super class for look up ...
					//
					else if ("SUP".equals(teName)) {
						for (NamingEnumeration enumen = atr.getAll(); enumen.hasMore(); ) {
							classDefs.add((DirContext)objSchema.lookup("ClassDefinition/"+enumen.next()));
						}
					}
				}
			}
		}
		//
		// resolve OID for attributes known only as super attributes (SUP names one by OID or name) ...
		//
		objSchema = schemaContext.getSchema("");		
		searchCtls = new SearchControls();
        searchCtls.setSearchScope( SearchControls.SUBTREE_SCOPE);
		
		// Each pass iterates a copy of the incomplete set so entries can be removed during the
		// loop. A super attribute is looked up in oid2AttDef first, then by a schema search
		// matching the value as either numeric OID or name. An attribute leaves the set once it
		// inherits a syntax or no super is found; a super that itself lacks a syntax was added to
		// the set by getLDAPAttDef and is resolved in a later pass.
		while (!incomplete.isEmpty()) {
			for (Iterator curIt = new ArrayList<LdapAttributeDefinition>(incomplete).iterator(); curIt.hasNext(); ) {
				curAD = (LdapAttributeDefinition)curIt.next();									
				LdapAttributeDefinition sup = oid2AttDef.get(curAD.getSuperOID());
				
				if (sup == null) {
					NamingEnumeration answer = objSchema.search("", "(|(NUMERICOID="+curAD.getSuperOID()+")(NAME="+curAD.getSuperOID()+"))", searchCtls);
					while (answer.hasMore()) {
						SearchResult resultEntry = (SearchResult)answer.next();
						String dn = resultEntry.getName();
						// Keeps the part of the search result name after the first '/', the
						// attribute name that getLDAPAttDef looks up.
						dn = dn.substring(dn.indexOf('/')+1);
						sup = getLDAPAttDef(schemaContext, dn);
						oid2AttDef.put(sup.getSyntaxOID(),sup);
					}
				}
				if (sup == null) {
					incomplete.remove(curAD);
				}
				else if (sup.getSyntaxOID() != null) {
					curAD.setSyntaxOID(sup.getSyntaxOID());
					incomplete.remove(curAD);
				}
			}	
		}					
	} // end of readLDAPSchema()
	
	/**
	 * Reads one attribute entry from the schema tree and returns its name, numeric OID, syntax and
	 * super attribute, each null when the entry lacks it.
	 */
	private LdapAttributeDefinition getLDAPAttDef(DirContext schemaContext, String attName) throws NamingException {
		DirContext obj = null;
		String oid = null;
		String syntax = null;
		String sups = null;
		String curName = null;
		
		DirContext objSchema = schemaContext.getSchema("");
		// Only the first SYNTAX and NUMERICOID value is kept; for SUP the last value wins. A
		// SYNTAX's length bound, as in {256}, is dropped to leave the syntax OID.
		obj = (DirContext)objSchema.lookup("AttributeDefinition/" + attName);
		for (NamingEnumeration enm = obj.getAttributes("").getAll(); enm.hasMore(); ) {
			Attribute atr = (Attribute)enm.next();
			curName = atr.getID();
			if (curName.equals("SYNTAX")) {
				for (NamingEnumeration teEnm = atr.getAll(); teEnm.hasMore(); ) {
					syntax = ((String)teEnm.next()).replaceFirst("\\{.*", "");
					break;
				}
			}
			else if (curName.equals("SUP")) {
				for (NamingEnumeration teEnm = atr.getAll(); teEnm.hasMore(); ) {
					sups = (String)teEnm.next();
				}
			}
			else if ("NUMERICOID".equals(curName)) {
				for (NamingEnumeration teEnm = atr.getAll(); teEnm.hasMore(); ) {
					oid = (String)teEnm.next();
					break;
				}
			}
		}
		LdapAttributeDefinition ld = new LdapAttributeDefinition(attName, oid, syntax, sups);
		// Such definitions wait in the shared incomplete set until readLDAPSchema resolves them.
		if (syntax == null) {
			incomplete.add(ld); // mark for super class syntax look up
		}
		return ld;		
	}
	
	/**
	 * Each line is split on commas with surrounding whitespace; lines with fewer than three fields
	 * are skipped, the second field is a syntax OID and the third a space-separated list of VMM
	 * type names. For example, "x, 1.2.3, String Int" maps 1.2.3 to [String, Int] in oid2VMM and
	 * appends 1.2.3 to the lists under "string" and "int" in VMM2oids. A repeated OID replaces its
	 * oid2VMM entry but is appended to VMM2oids again.
	 */
	private void readProposedMappings(InputStream in) throws IOException {
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader r = new BufferedReader(isr);

		String ln = null;
		String pieces[] = null;
		String oid = null;
		List<String> syntax = null;
		for (ln = r.readLine(); ln != null; ln = r.readLine()) {
			pieces = ln.split("\\s*,\\s*");
			if (pieces.length > 2) {
				oid = pieces[1];
				syntax = Arrays.asList(pieces[2].split("\\s+"));
				oid2VMM.put(oid, syntax);
				for (int i=0; i<syntax.size(); i++) {
					List<String> curOIDs = VMM2oids.get(syntax.get(i).toLowerCase(Locale.ENGLISH)); 
					if (curOIDs == null) {
						curOIDs = new ArrayList<String>(3);
					}
					curOIDs.add(oid);
					VMM2oids.put(syntax.get(i).toLowerCase(Locale.ENGLISH),curOIDs);
				}				
			}
		}
	}

	/**
	 * This method performs all the analysis related to the LDAP/VMM validation 
	 * and does not/never alter the DataObject!
	 */
	@Override
	protected boolean changeWIMConfig(DataObject config, BeanProperties beanProperties, Map<String, String> allFileProps) throws Exception {	
		
		// Only PersonAccount and Group are checked, the two entity types LDAPSchema prepares sets
		// for.
		String[] entityType = {"PersonAccount","Group"};		
		String repositoryID = beanProperties.getProperty("id");
		String host 		= beanProperties.getProperty("host");
		String port			= beanProperties.getProperty("port");
		
		// Ends with false right away when the repository id from the bean properties is not in the
		// configuration.
		DataObject repository = getRepository(repositoryID, config);
		if (repository == null) {
			System.out.println("Specified repository >"+repositoryID+"< not found in VMM config.");
			return false;
		}

		// JNDI environment for the schema reads: an LDAP URL built from host and port, the bind DN
		// and password from the file properties, and the JDK LDAP context factory.
		Hashtable env = new Hashtable();
		env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);	
		env.put(Context.SECURITY_PRINCIPAL, (String)allFileProps.get("bindDN"));
	    env.put(Context.SECURITY_CREDENTIALS, (String)allFileProps.get("bindPassword"));
	    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("searchBase", allFileProps.get("baseDN"));
		
		// The mapping table must be loaded before the syntax checks, which read VMM2oids.
		readProposedMappings(this.getClass().getResourceAsStream("/attMappings.txt"));
		
		Map vmmConfig = readVMMConfig(repositoryID,entityType,repository);
		
		// An entity's result containers are created before its checks run, and its LDAP schema is
		// read anew, replacing the previous entity's.
		for (int i=0; i<entityType.length; i++) {
			additionalUnsupportedAttributes.put(entityType[i],new HashSet<String>(16)); 
			missingRequiredAttributes.put(entityType[i],new HashSet<String>(4));
			inconsistentSyntax.put(entityType[i],new HashMap<String,String[]>(8));
			
			readLDAPSchema(env, (List<String>)vmmConfig.get(entityType[i]),entityType[i]);
			findAttributeRelatedProblems(entityType[i]);									
			
			System.out.println("Possible problems for "+entityType[i]+": ");
			System.out.println("\nTo be configured as unsupported:");
			System.out.println(additionalUnsupportedAttributes.get(entityType[i]));
			System.out.println("\nTo be configured as required:");
			System.out.println(missingRequiredAttributes.get(entityType[i]));
			System.out.println("\nInconsistent syntax:");
			Map.Entry entry = null;		
			// Each line shows the VMM property, its VMM type and the LDAP syntax OID it was
			// compared with.
			for (Iterator it = inconsistentSyntax.get(entityType[i]).entrySet().iterator(); it.hasNext(); ) {
				entry = (Map.Entry)it.next();
				String vmm = ((String[])entry.getValue())[0];
				String ldap = ((String[])entry.getValue())[1];
				System.out.println(entry.getKey()+": "+
						vmm+" <> "+ldap);
			}
			
		}
		checkDummyMember(repository);
		
		return false; // never modifies anything
	}
}
