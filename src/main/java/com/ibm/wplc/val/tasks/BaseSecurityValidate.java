/*
 * Checks that attributes of one configuration object, read through ConfigService, match expected
 * values, and reports differences into lists owned by the caller. Expected values come either from
 * nested "attribute" entries with name and value keys or from a list of attribute names looked up
 * in the properties, each converted by getApplicableDataType. Names the object lacks go to
 * missingAtts, and each mismatch appends three entries to mismatchedAtts: the name, the expected
 * value and the actual value. The comparison runs in one new Session that is discarded at the end.
 */
package com.ibm.wplc.val.tasks;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.InvalidAttributeNameException;
import com.ibm.wplc.deploy.tasks.impl.AbstractAdminBeanImpl;
import com.ibm.wplc.deploy.tasks.utils.BeanProperties;
import com.ibm.wplc.deploy.tasks.utils.ConnectionHelper;

import java.util.ArrayList;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class BaseSecurityValidate extends AbstractAdminBeanImpl{


    /**
     * Does nothing; the check runs only through doWork.
     */
    public void execute(ConnectionHelper connectionHelper, BeanProperties properties)
    {
    }

    /**
     * excList may be null and names attributes to skip, and attNames is read only when
     * parseAttNodes is false. missingAtts and mismatchedAtts are only appended to, never cleared,
     * so results add to whatever the caller already put there.
     */
    public void doWork(ConnectionHelper connectionHelper, BeanProperties properties, ObjectName objName,
            ConfigService configService, ArrayList excList, boolean parseAttNodes,
            ArrayList attNames, ArrayList missingAtts, ArrayList mismatchedAtts) throws Exception
    {
        Session session = new Session();
        AttributeList expAtts = new AttributeList();

        //  Inspects ant xml input and creates an AttributeList object with
        //  all of the configured parameters.
        if( parseAttNodes )
        {
            BeanProperties.PropertyIterator iter = properties.getPropertyIterator( "attribute" );
            while( iter.hasMoreElements() )
            {
                String attName = "";
                Object attVal = null;
                BeanProperties.KeyIterator kIter = iter.getKeyIterator();
                // j counts how many of the name and value keys have been read, so the scan stops
                // as soon as both are found and ignores other keys.
                int j = 0;
                while( kIter.hasMoreElements() )
                {
                    String key = kIter.getKey();
                    if( key.equals( "name" ) )
                    {
                        attName = kIter.getValue();
                        j++;
                    }
                    else if( key.equals( "value" ) )
                    {
                        attVal = getApplicableDataType( configService, session, objName, attName, kIter.getValue() );
                        j++;
                    }
                    if( j==2 )
                        break;
                    kIter.next();
                }

                //  Skip attributes in the exclusion list.  Otherwise, add to the expected attributes.
                if( (excList == null) || (excList.indexOf( attName ) < 0) )
                    expAtts.add( new Attribute( attName, attVal ) );
                j=0;
                iter.next();
            }
        }
        else
        {
            //  List of attribute names was passed in.
            for( String nextStr :((ArrayList<String>) attNames) )
            {
                String nextVal;
                // An empty configured value means the attribute is not checked at all.
                if( (nextVal = properties.getProperty( nextStr )).equals( "" ) )
                {
                    continue;
                }
                expAtts.add( new Attribute( nextStr, getApplicableDataType( configService, session, objName,
                        nextStr, nextVal) ) );
            }
        }

        //  Compare the actual attributes with the expected.
        for( Attribute att :(Iterable<Attribute>) (Iterable) expAtts )
        {
            // This is a placeholder only, since every path below either assigns the fetched value
            // or skips the attribute.
            Object attVal = new Object();
            try
            {
                attVal = configService.getAttribute( session, objName, att.getName() );
            }
            catch( InvalidAttributeNameException iae )
            {
                // An attribute name the object type does not know is reported as missing rather
                // than as a mismatch.
                missingAtts.add( att.getName() );
                continue;
            }
            // The expected value's type picks the comparison. If the actual value is of another
            // type or null, the entries carry class names too: expected Long 5 against actual
            // Integer 5 gives "5 | class java.lang.Long" and "5 | Class: class java.lang.Integer".
            if( att.getValue() instanceof Boolean )
            {
                if( !(attVal instanceof Boolean) )
                {
                    mismatchedAtts.add( att.getName() );
                    mismatchedAtts.add(((Boolean) att.getValue()).toString() +" | "+ att.getValue().getClass() );
                    mismatchedAtts.add( String.valueOf( attVal ) +" | Class: "+ (attVal == null ? null : attVal.getClass()) );
                }
                else
                {
                    if( !(((Boolean) att.getValue()).equals( (Boolean) attVal )) )
                    {
                        mismatchedAtts.add( att.getName() );
                        mismatchedAtts.add(((Boolean) att.getValue()).toString());
                        mismatchedAtts.add(((Boolean) attVal).toString());
                    }
                }
            }
            else if( att.getValue() instanceof Long )
            {
                if( !(attVal instanceof Long) )
                {
                    mismatchedAtts.add( att.getName() );
                    mismatchedAtts.add(((Long) att.getValue()).toString() +" | "+ att.getValue().getClass() );
                    mismatchedAtts.add( String.valueOf( attVal ) +" | Class: "+ (attVal == null ? null : attVal.getClass()) );
                }
                else
                {
                    if( !(((Long) att.getValue()).equals( (Long) attVal )) )
                    {
                        mismatchedAtts.add( att.getName() );
                        mismatchedAtts.add(((Long) att.getValue()).toString());
                        mismatchedAtts.add(((Long) attVal).toString());
                    }
                }
            }
            else if( att.getValue() instanceof Integer )
            {
                if( !(attVal instanceof Integer) )
                {
                    mismatchedAtts.add( att.getName() );
                    mismatchedAtts.add(((Integer) att.getValue()).toString() +" | "+ att.getValue().getClass() );
                    mismatchedAtts.add( String.valueOf( attVal ) +" | Class: "+ (attVal == null ? null : attVal.getClass()) );
                }
                else
                {
                    if(!(((Integer) att.getValue()).equals( (Integer) attVal )))
                    {
                        mismatchedAtts.add( att.getName() );
                        mismatchedAtts.add(((Integer) att.getValue()).toString());
                        mismatchedAtts.add(((Integer) attVal).toString());
                    }
                }
            }
            else if( att.getValue() instanceof String )
            {
                if( !(attVal instanceof String) )
                {
                    mismatchedAtts.add( att.getName() );
                    mismatchedAtts.add(((String) att.getValue()).toString() +" | "+ att.getValue().getClass() );
                    mismatchedAtts.add( String.valueOf( attVal ) +" | Class: "+ (attVal == null ? null : attVal.getClass()) );
                }
                else
                {
                    if( !(((String) att.getValue()).equals( (String) attVal )) )
                    {
                        // Names ending in "password" in any case, such as serverPassword, have
                        // both values masked in the report.
                        boolean secret = att.getName().toLowerCase().endsWith("password");
                        mismatchedAtts.add( att.getName() );
                        mismatchedAtts.add(secret ? "********" : (String) att.getValue());
                        mismatchedAtts.add(secret ? "********" : (String) attVal );
                    }
                }
            }
            else
            {
                // Any other converted type stops the whole check with an exception, leaving later
                // attributes uncompared.
                throw new Exception( "Attribute " + att.getName() + " was not of an expected type. " +
                " Expected type of Long, Integer, Boolean, or String but got: " + att.getClass() );
            }
        }
        // Discards the session's workspace; the code above only reads the configuration.
        configService.discard( session );
    }
}
