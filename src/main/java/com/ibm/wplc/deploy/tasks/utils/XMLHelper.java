package com.ibm.wplc.deploy.tasks.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.tools.ant.BuildException;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLHelper
{

    /**
     * Returns the first direct child element whose tag name matches, or null. Only immediate
     * children are searched, not descendants.
     */
    public static Element findChildElement( Node parentNode, String name )
    {
        Node child = parentNode.getFirstChild();
        Element result = null;

        //  Walk the children until we find an element with the given tag name.
        while( (child != null) && (result == null) )
        {
            if( child.getNodeType() == Node.ELEMENT_NODE )
            {
                Element childElement = (Element) child;
                if( childElement.getTagName().equals( name ) )
                {
                    result = childElement;
                }
            }
            child = child.getNextSibling();
        }

        return result;
    }


    /**
     *  Returns the DOM Document representation of the InputStream that is passed in.
     */
    public static Document getDocument( InputStream parmStream, boolean denyExternalEntities) throws BuildException
    {
        Document mDoc = null;
        DOMParser parser = new DOMParser();

        if (denyExternalEntities)
        {
            parser.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
                {
                    return new InputSource(new StringReader(""));
                }
            });
        }

        try
        {
            parser.parse( new InputSource( parmStream ) );
        }
        catch( SAXException saxExc )
        {
            throw new BuildException( saxExc );
        }
        catch( IOException ioExc )
        {
            throw new BuildException( ioExc );
        }
        mDoc = parser.getDocument();
        return mDoc;
    }

    /**
     *  Returns the DOM Document representation of the string XML that is passed in.
     */
    public static Document getDocument( String parmXML, boolean denyExternalEntities) throws BuildException
    {
        // getBytes uses the platform default charset, which must agree with the encoding the
        // parser detects; non-ASCII text can be misread otherwise.
        return getDocument( new ByteArrayInputStream( parmXML.getBytes() ), denyExternalEntities );
    }

    /**
     * Returns the DOM Document representation of the file or URI that is passed in.
     */
    public static Document getDocumentTree( String parmFileName ) throws BuildException
    {
        Document mDoc = null;
        DOMParser parser = new DOMParser();
        try
        {
            parser.parse( parmFileName );
        }
        catch( SAXException saxExc )
        {
            throw new BuildException( saxExc );
        }
        catch( IOException ioExc )
        {
            throw new BuildException( ioExc );
        }
        mDoc = parser.getDocument();
        return mDoc;
    }

    /**
     *  Identifies the first child element for the given Node.
     */
    public static Element getFirstChildElement( Node parentNode )
    {
        Node child = parentNode.getFirstChild();

        //  Walk down the document tree until we encounter the first element.
        while( child != null )
        {
            if( child.getNodeType() == Node.ELEMENT_NODE )
            {
                return (Element) child;
            }
            child = child.getNextSibling();
        }

        //  No children elements.
        return null;
    }


    /**
     *  Returns the next sibling of type "element" for the passed in Node.
     */
    public static Element getNextSiblingElement( Node parentNode )
    {
        Node child = parentNode.getNextSibling();

        //  Walk the following siblings until we encounter the first element.
        while( child != null )
        {
            if( child.getNodeType() == Node.ELEMENT_NODE )
            {
                return (Element) child;
            }
            child = child.getNextSibling();
        }

        //  No sibling elements.
        return null;
    }


    /**
     * Returns a string containing the concatenated values of all child text nodes of the Element passed in.
     */
    public static String getTextData( Element parentElement )
    {
        Node child = parentElement.getFirstChild();
        StringBuffer result = new StringBuffer();

        while( child != null )
        {
            if( child.getNodeType() == Node.TEXT_NODE )
            {
                Text childText = (Text) child;
                result.append( childText.getNodeValue() );
            }
            child = child.getNextSibling();
        }

        return result.toString();
    }


    /**
     *  Removes all children Nodes from the passed in parent.
     */
    public static void removeChildren( Node parentNode )
    {
        Node child = parentNode.getFirstChild();
        while( child != null )
        {
            // The next sibling is read before removal, because a removed node has no siblings left
            // to walk.
            Node c = child;
            child = c.getNextSibling();
            parentNode.removeChild( c );
        }
    }
}
