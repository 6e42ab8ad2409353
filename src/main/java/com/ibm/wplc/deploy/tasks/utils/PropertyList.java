/*
 * Keeps a named set of Property elements, each with a required name and value, and stores it in a
 * DynamicProfile as an instance property so later lookups under the same name return the same
 * list. Its contents can be enumerated for visitors or turned into a table with a header row.
 */
package com.ibm.wplc.deploy.tasks.utils;

import com.ibm.wplc.deploy.tasks.typedefs.Property;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.BuildException;

public class PropertyList implements ProfileIteration, ProfileValue
{
    /**
     * Returns the list already stored under parmName, or creates an empty one and registers it in
     * the profile; any other non-null value type stored under that name fails the cast.
     */
    public static PropertyList getPropertyList( String parmName, DynamicProfile profile )
    {
        PropertyList rval = null;
        ProfileValue pv = profile.getInstanceProperty( parmName, false );
        if( pv instanceof NullValue)
        {
            rval = new PropertyList( parmName );
            profile.addInstanceProperty( parmName, rval );
        }
        else
        {
            rval = (PropertyList) pv;
        }

        return rval;
    }

    private String name = null;
    private Properties properties = new Properties();


    private PropertyList( String newName )
    {
        name = newName;
    }

    public void accept( ProfileValueVisitor v, ProfileValue key ) throws BuildException
    {
        v.visitPropertyList( this, key );
    }

    public void addProperty( Property newProperty )
    {
        String propertyName = newProperty.getName();
        String propertyValue = newProperty.getValue();
        if( propertyName == null )
            throw new BuildException( "'name' attribute must be set on nested '" +name+ "' element." );
        if( propertyValue == null )
            throw new BuildException( "'value' attribute must be set on nested '" +name+ "' element." );

        // Entries are keyed by name, so a second property with the same name replaces the first.
        properties.put( propertyName, newProperty );

    }

    public Enumeration getListElements() {
        return properties.elements();
    }

    public Object[][] toTable()
    {
        // The extra row holds the header, so two properties give a 3 by 2 table, with data rows in
        // hash-table order rather than insertion order.
        Object table[][] = new Object[properties.size()+1][2];

        table[0][0] = "name";
        table[0][1] = "value";
        int i = 1;
        for( Enumeration e = properties.elements(); e.hasMoreElements(); )
        {
            Property p = (Property) e.nextElement();
            table[i][0] = p.getName();
            table[i][1] = p.getValue();
            i++;
        }

        return table;
    }
}
