package com.ibm.wplc.deploy.tasks.utils;

import com.ibm.wplc.deploy.tasks.typedefs.Property;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.Task;

/**
 * This class is used to log ANT parameters used in a task to execute a DynamicProfile/BeanProperties task.
 */

public class BaseAdminTaskLogger implements ProfileValueVisitor
{
    protected Task task = null;
    /**
     * Every visit method appends to this one shared buffer and logs it when a new line starts. The
     * output order therefore depends on the call order, and one logger must not serve two threads
     * at once.
     */
    protected StringBuffer buffer = new StringBuffer();
    /**
     * initialize() clears this flag. Global attributes are then logged once per run, even when
     * visitDynamicProfile is called for every property set.
     */
    private boolean globalPropertiesLogged  = false;

    /**
     * Constructor.
     *
     * @param task Task to log to.
     */
    public BaseAdminTaskLogger( Task task )
    {
        this.task = task;
    }

    /**
     * Write anything that needs to be cleaned up after a DynamicProfile visit.
     */
    public void complete()
    {
    }

    /**
     * Write anything that needs to happen before a DynamicProfile visit.
     */
    public void initialize()
    {
        task.log( "Task parameters:" );
        globalPropertiesLogged = false;
    }

    /**
     * Write the global properties in the DynamicProfile.
     * @param profile DynamicProfile to visit.
     */
    protected void printGlobalAttributes( DynamicProfile profile )
    {
        if ( globalPropertiesLogged )
            return;
        task.log( "  Global attributes:" );
        for ( Enumeration propEnum = profile.getGlobalProperties().propertyNames(); propEnum.hasMoreElements(); )
        {
            String propName = (String)propEnum.nextElement();
            String propValue = profile.getGlobalProperty( propName );
            buffer.setLength( 0 );
            buffer.append( "    " );
            buffer.append( propName );
            buffer.append( "=\"" );
            // A null global value is logged as empty quotes, e.g. name="".
            buffer.append( (propValue == null) ? "" : propValue );
            buffer.append( '"' );
            task.log( buffer.toString() );
        }
        globalPropertiesLogged = true;
    }

    /**
     * Write the new DynamicProfile key-value pair.
     * @param key String key of the key-value pair.
     * @param value Object value of the key-value pair.
     */
    private void printKeyValuePair( String key, ProfileValue value )
    {
        buffer.append( '-' );
        buffer.append( key );
        // A NullValue logs a bare flag such as -verbose. Any other value logs -key=value.
        if ( ! (value instanceof NullValue) )
        {
            buffer.append( '=' );
            // Nested values get a NullValue to compare against, so option lists inside them show
            // only their own options.
            value.accept( this, new NullValue() );
        }
    }

    /**
     * Add a list of ProfileValues to the buffer using the correct syntax.
     * @param list Enumeration of ProfileValues.
     * @param compareValue the Value being compared against that was changed.
     */
    private void printList( Enumeration list, ProfileValue compareValue )
    {
        Enumeration elements = list;
        int listCnt = 0;
        buffer.append( '[' );
        while (elements.hasMoreElements())
        {
            listCnt++;
            ProfileValue value = (ProfileValue)elements.nextElement();
            value.accept( this, compareValue );
            if ( elements.hasMoreElements() )
                buffer.append( ", " );
        }
        // An empty list logs [ *** NONE_SPECIFIED *** ] rather than [].
        if ( listCnt == 0 )
            buffer.append( " *** NONE_SPECIFIED *** " );
        buffer.append( ']' );
    }

    /**
     * Write out a CompoundValue to the task log.
     * @param cv Compound value to visit.
     * @param compareValue the Value being compared against that was changed.
     */
    public void visitCompoundValue( CompoundValue cv, ProfileValue compareValue )
    {
        Enumeration elements = cv.getValues();
        int listCnt = 0;
        buffer.append( '[' );
        while (elements.hasMoreElements())
        {
            ProfileValue value = (ProfileValue)elements.nextElement();
            if ( listCnt++ > 0 )
                buffer.append( ", " );
            // Unlike printList, this does not pass the compare value down to the elements.
            value.accept( this, new NullValue() ) ;
        }
        if ( listCnt == 0 )
            buffer.append( " *** NONE_SPECIFIED *** " );
        buffer.append( ']' );
    }

    /**
     * Traverse the attributes in a DynamicProfile object and log them to a Task.
     * @param profile DynamicProfile to visit.
     */
    public void visitDynamicProfile( DynamicProfile profile )
    {
        printGlobalAttributes( profile );
        // If there are no instance properties to print, return now.
        Vector instanceProps = profile.getInstanceKeys();
        if ( instanceProps.size() <= 0 )
            return;
        int pstCount = profile.getPropertySetCount();
        int pst = profile.getCurrentPropertySet() + 1;
        // With more than one set, set 0 holds the keys and is not counted. For example, 3 sets
        // with current set 1 logs "Set 1 of 2", and a single set logs "Set 1 of 1".
        if ( profile.getPropertySetCount() > 1 )
        {
            // For anything but one prop set don't print the first (key) set.
            pstCount--;
            pst--;
        }
        task.log( "" );
        task.log( "  Instance attributes (Set " + pst + " of " + pstCount + "):" );
        for (Iterator keyIter = instanceProps.iterator(); keyIter.hasNext();)
        {
            String keyName = (String)keyIter.next();
            ProfileValue keyVal = null;
            // With a single set there is nothing to compare against, so a NullValue is used.
            if ( profile.getPropertySetCount() > 1 )
                keyVal = profile.getInstanceProperty( keyName );
            else
                keyVal = new NullValue();
            buffer.setLength( 0 );
            buffer.append( "    " );
            buffer.append( keyName );
            ProfileValue value = (ProfileValue)profile.getInstanceProperty( keyName );
            // An option list writes each option on its own line, so no '=' follows the key.
            if ( ! (value instanceof OptionList) )
                buffer.append( '=' );
            value.accept( this, keyVal ) ;
            task.log( buffer.toString() );
        }
    }

    /**
     * A null option value writes nothing.
     * @param nov Null option value.
     */
    public void visitNullOptionValue( NullValue nov )
    {
    }

    /**
     * Write the null value to the internal String buffer.
     * @param nov Null value.
     */
    public void visitNullValue( NullValue nov )
    {
        buffer.append( " *** NOT_SPECIFIED *** " );
    }

    /**
     * Write a key-value pair to the Task for each name in the OptionList.
     * @param optionList Object to visit.
     * @param compareValue the Value being compared against that was changed.  Used to calculate the
     * actual changes in an configuration call.
     */
    public void visitOptionList( OptionList optionList, ProfileValue compareValue )
    {
        for ( Enumeration propNameList = optionList.getPropertyNames(); propNameList.hasMoreElements();)
        {
            String propName = (String)propNameList.nextElement();
            ProfileValue propValue = (ProfileValue)optionList.getProperty( propName );
            // This logs the line built so far before starting the next option. The last option
            // stays in the buffer for the caller to log.
            task.log( buffer.toString() );
            buffer.setLength( 0 ) ;
            buffer.append( "      " );
            printKeyValuePair( propName, propValue );
        }
        // Options present only in the compare value are listed after this list's own options.
        if ( compareValue instanceof OptionList )
        {
            for ( Enumeration propNameList = ((OptionList)compareValue).getPropertyNames(); propNameList.hasMoreElements();)
            {
                String propName = (String)propNameList.nextElement();
                // Don't write the key-value pair if it has already been written.
                if ( optionList.hasProperty( propName ) )
                    continue;
                task.log( buffer.toString() );
                buffer.setLength( 0 ) ;
                buffer.append( "      " );
                // Use the original ProfileValue to write the key's value.
                printKeyValuePair( propName, compareValue );
            }
        }
    }

    /**
     * Write the entire Property reference.
     * @param prop Object to visit.
     */
    public void visitProperty( Property prop )
    {
        // This flushes the pending line, then leaves [ name="value" ] in the buffer for the next
        // flush.
        task.log( buffer.toString() );
        buffer.setLength( 0 );
        buffer.append( " [ ");
        buffer.append( prop.getName() );
        buffer.append( "=\"" );
        buffer.append( DynamicProfile.formatValue( prop.getValue(), true ) );
        buffer.append( "\" ]");
    }

    /**
     * Write the PropertyList object as a list.
     * @param list Object to visit.
     * @param compareValue the Value being compared against that was changed.  Used to calculate the
     * actual changes in an configuration call.
     */
    public void visitPropertyList( PropertyList list, ProfileValue compareValue )
    {
        printList( list.getListElements(), compareValue );
    }

    /**
     * Write the SimpleList object as a list.
     * @param list Object to visit.
     * @param compareValue the Value being compared against that was changed.  Used to calculate the
     * actual changes in an configuration call.
     */
    public void visitSimpleList( SimpleList list, ProfileValue compareValue )
    {
        printList( list.getListElements(), compareValue );
    }

    /**
     * Write the simple value to the internal String buffer.
     * @param sv Simple value.
     */
    public void visitSimpleValue( SimpleValue sv )
    {
        buffer.append( '"' );
        buffer.append( DynamicProfile.formatValue( sv.toString(), true ) );
        buffer.append( '"' );
    }
}
