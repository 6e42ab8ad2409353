package com.ibm.wplc.deploy.tasks.utils;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CompoundValue implements ProfileIteration, OptionValue
{
    Vector values;

    /**
     * Constructor
     */
    public CompoundValue()
    {
        values = new Vector();
    }

    /**
     * Accept a visit from an object that implements the ProfileValueVisitor interface.
     * @param visitor Visitor object.
     * @param compareValue the Value being compared against that was changed.
     */
    public void accept( ProfileValueVisitor visitor, ProfileValue compareValue ) throws BuildException
    {
        visitor.visitCompoundValue( this, compareValue );
    }

    public void addText( String string )
    {
        // Each piece of nested text is stored as one more SimpleValue.
        addValue( new SimpleValue( string ) );
    }

    public void addValue( OptionValue pv )
    {
        values.add( pv );
    }

    public Enumeration getValues()
    {
        return values.elements();
    }

    public void resolveProperties( Project project )
    {
        for ( Enumeration iter = values.elements(); iter.hasMoreElements(); )
        {
            OptionValue val = (OptionValue)iter.nextElement();
            val.resolveProperties( project );
        }
    }

    /**
     * Convert the CompoundValue object to a table of values.
     * @return Object[][] representation of the CompoundValue.
     */
    public Object[][] toTable()
    {
        // Builds a one-column table with the header "value" and one row per value. Two values give
        // {{"value"},{v1},{v2}}. String.valueOf stores a null value as "null".
        Object[][] tb = new Object[values.size() +1][1];
        tb[0][0] = AdminTaskConstants.VALUE_ATTR;
        for ( int i = 0; i < values.size(); i++ ) {
            tb[i+1][0] = String.valueOf( values.get( i ) );
        }
        return tb;
    }
}
