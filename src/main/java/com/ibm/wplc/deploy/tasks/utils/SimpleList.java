/*
 * Holds an ordered list of path strings, each wrapped as a SimpleValue, and shares it through a
 * DynamicProfile under a parameter name the same way PropertyList does.
 */
package com.ibm.wplc.deploy.tasks.utils;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class SimpleList implements ProfileIteration, ProfileValue
{
    /**
     * Reuses the list stored under parmName, or creates and registers an empty one.
     */
    public static SimpleList getSimpleList( String parmName, DynamicProfile profile )
    {
        SimpleList rval = null;
        ProfileValue pv = profile.getInstanceProperty( parmName, false );
        if( pv instanceof NullValue)
        {
            rval = new SimpleList();
            profile.addInstanceProperty( parmName, rval );
        }
        else
        {
            rval = (SimpleList) pv;
        }

        return rval;
    }

    private Vector elements = new Vector();


    public void accept( ProfileValueVisitor v, ProfileValue key ) throws BuildException
    {
        v.visitSimpleList( this, key );
    }

    public void addElement( String path )
    {
        elements.addElement( new SimpleValue( path ) );
    }

    public Enumeration getListElements() {
        return elements.elements();
    }

    public Object[][] toTable()
    {
        // Builds a single-column table: a "path" header, then one row per element in insertion
        // order with duplicates kept, so two paths give a 3 by 1 table.
        Object table[][] = new Object[elements.size()+1][1];

        table[0][0] = "path";
        for( int i=0; i<elements.size(); i++ )
        {
            table[i+1][0] = elements.get(i).toString();
        }

        return table;
    }
}
