package com.ibm.wplc.deploy.tasks.utils;

import java.util.Enumeration;
import java.util.Properties;

/**
 * This class holds plain string properties and table properties. A table is an Object[][] whose
 * row 0 holds the keys and each later row holds one property set. A cell may itself be a table.
 */
public class BeanProperties
{
/**
	 * Iterates over the keys (columns) of one row of a property table.
	 * Row 0 of the table holds the keys, the following rows hold one property set each.
	 */
public class KeyIterator
	{
		Object tb[][] = null;
		int colIndex = 0, rowIndex = 0;

		private KeyIterator( Object tb[][] , int rowIndex )
		{
			this.tb = tb;
			this.rowIndex = rowIndex;
		}

		public String getKey()
		{
			return tb[0][colIndex].toString();
		}

/**
* Return a PropertyIterator instance for enumerating the values of the current iterative key.
*
*/
		public PropertyIterator getPropertyIterator()
		{
			return new PropertyIterator( getPropertyTable() );
		}

/**
	 * Return the value of the current key in this row, trimmed unless "trimSpaces" is set to false.
	 *
	 * @return java.lang.String
	 */
		public String getValue()
		{
			String str = tb[rowIndex][colIndex].toString();
			// Values are trimmed unless trimSpaces is set to a non-empty value other than "true"
			// in any case. "false" keeps spaces; unset, empty or "TRUE" trims.
			if ( null != properties.getProperty( "trimSpaces" ) && (!properties.getProperty( "trimSpaces" ).equals( "" )) && (!(Boolean.valueOf( properties.getProperty( "trimSpaces" ) ).booleanValue())) )
				return str;
			else
				return str.trim();
		}

		public boolean hasMoreElements()
		{
			// Columns are counted from the key row, so every value row must be at least as wide.
			return colIndex < tb[0].length;
		}

		public boolean isIterative()
		{
			if ( tb[rowIndex][colIndex] instanceof Object[][] )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public void next()
		{
			colIndex++;
		}

		protected Object[][] getPropertyTable()
		{
			Object value = tb[rowIndex][colIndex];
			return toTable( getKey(), value );
		}
	}

	public class PropertyIterator
	{
		Object tb[][] = null;
		int rowIndex = 0;

		private PropertyIterator( Object tb[][] )
		{
			this.tb = tb;
			// Starts at row 1 to skip the key row.
			rowIndex = 1;
		}

/**
* Return a KeyIterator instance for enumerating the key-values of the current property set.
*
*/
		public KeyIterator getKeyIterator()
		{
			return new KeyIterator( tb, rowIndex );
		}

		public boolean hasMoreElements()
		{
			return rowIndex < tb.length;
		}

		public void next()
		{
			rowIndex++;
		}
	}

/**
	 * Return a string representation of the values for each iterative property.
	 * Either of the Iterator's getValue() methods could be used to get the values
	 * and create a string manually.
	 *
	 */
	private static String toString( Object tb[][] )
	{
		StringBuffer buf = new StringBuffer();
		for ( int i = 1; i < tb.length; i++ )
		{
			buf.append( "[" );
			for ( int j = 0; j < tb[i].length; j++ )
			{
				// Key cells must be Strings or this cast fails. Example: {{"a","b"},{"1","2"}}
				// gives [a=1, b=2].
				buf.append( (String)tb[0][j] );
				buf.append( "=" );
				Object obj = tb[i][j];
				if ( obj instanceof Object[][] )
				{
					buf.append( "[" );
					buf.append( toString((Object[][])obj) );
					buf.append( "]" );
				}
				else
				{
					buf.append( obj.toString() );
				}
				if ( j < tb[i].length - 1 )
				{
					buf.append( ", " );
				}
			}
			buf.append( "]" );
			if ( i < tb.length - 1 )
			{
				buf.append( ", " );
			}
		}
		return buf.toString();
	}

	private static Object[][] toTable( String key, Object obj )
	{
		if ( obj instanceof Object[][] )
		{
			return (Object[][])obj;
		}
		else
		{
			// key, value are strings
			String tb[][] = new String[2][1];
			// A plain value becomes a one-column table, with the key in row 0 and the value in row
			// 1. A missing key yields a null value cell.
			tb[0][0] = key;
			tb[1][0] = (String)obj;
			return tb;
		}
	}

	private Properties properties = new Properties();

/**
	 * For a non-interative property, return the value for the key; otherwise, return an empty string.
	 *
	 */
	public String getProperty( String key )
	{
		// Properties.getProperty returns null for non-String values, so a table property reads as
		// an empty string here.
		Object value = properties.getProperty( key );
		if ( value == null )
		{
			return "";
		}
		else if ( null != properties.getProperty( "trimSpaces" ) && (!properties.getProperty( "trimSpaces" ).equals( "" )) && (!(Boolean.valueOf( properties.getProperty( "trimSpaces" ) ).booleanValue())) )
		{
			return value.toString();
		}
		else
		{
			return value.toString().trim();
		}

	}

/**
	 * For an interative or non-interative property, return an interator for iterating over the property
	 * values of the property.
	 *
	 */

	public PropertyIterator getPropertyIterator( String key )
	{
		return new PropertyIterator( getPropertyTable( key ) );
	}

/**
	 * If this is an interative property, return an array of interative properties.
	 * Otherwise, return a simple or a list property.
	 *
	 */
	public Object getPropertyObject( String key )
	{
		return properties.get( key );
	}


	public boolean isIterative( String key )
	{
		Object value = properties.get( key );
		if ( value instanceof Object[][] )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Enumeration propertyNames()
	{
		return properties.propertyNames();
	}

	public void setProperty( String key, Object values[][] )
	{
		// put bypasses the String-only setProperty so a table can be stored. Only
		// getPropertyObject and the iterators see it.
		properties.put( key, values );
	}

	/**
	*For a non-interative property, set key, value pair.
	*/
	public void setProperty( String key, String val )
	{
		properties.setProperty( key, val );
	}

    public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( "{" );
		for ( Enumeration list = propertyNames(); list.hasMoreElements();)
		{
			String key = (String)list.nextElement();
			buf.append( key );
			buf.append( "=" );
			Object obj = getPropertyObject( key );
			if ( obj instanceof Object[][] )
			{
				buf.append( "[" );
				buf.append( toString((Object[][])obj) );
				buf.append( "]" );
			}
			else
			{
				buf.append( obj.toString() );
			}
			if ( list.hasMoreElements() )
				buf.append( ", " );
		}

		buf.append( "}" );
		return buf.toString();
	}

	protected Object[][] getPropertyTable( String key )
	{
		Object value = properties.get( key );
		return toTable( key, value );
	}
}
