/*
 * Parses XML text into a DOM Document after putting a UTF-8 declaration in front when none is
 * present. It also reads the first descendant element with a given tag, as an element, as an int
 * or as text. Parse failures are rethrown unchecked through RuntimeExceptionEx.Create.
 */
package SolbeMex.Utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLHelper
{



	public static Document Parse(String xml) {
		try {
			String s = xml;
			// The check finds "<?xml" anywhere in the text, not only at its start.
			if (!xml.contains("<?xml")) {
				s = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + xml;
			}
			InputStream inputStream = new ByteArrayInputStream(s.getBytes("UTF8"));
			
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// keep external entities out where the parser supports it
			try {
				// External entities are turned off; a parser that does not support these features
				// throws, and the parse goes ahead without them.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();

			// The bytes are UTF-8 whatever encoding a declaration in the text names.
			InputSource source = new InputSource(inputStream);
			source.setEncoding("UTF-8");
			return builder.parse(source);
		} catch (Exception e) {
			RuntimeExceptionEx.GetStackTraceString(e);
			throw RuntimeExceptionEx.Create(e);
		}
	}

	public static Element GetRootElement(Document doc) {
		return doc.getDocumentElement();
	}

	public static Element GetElement(Element e, String tag) {
		// getElementsByTagName searches all descendants in document order, so a deeper match can
		// come before a direct child. With no match, the result is null.
		return (Element) e.getElementsByTagName(tag).item(0);
	}
	public static int GetElementIntValue(Element e,String tag)
	{
		// A missing tag throws NullPointerException, and text that is not an integer, including
		// text with surrounding whitespace, throws NumberFormatException.
		return Integer.parseInt(e.getElementsByTagName(tag).item(0).getTextContent());
	}
	
	public static String GetElementStringValue(Element e,String tag)
	{
		// Gives an empty string when no element has the tag.
		return (e.getElementsByTagName(tag).getLength() > 0 )? e.getElementsByTagName(tag).item(0).getTextContent():"";
	}
}
