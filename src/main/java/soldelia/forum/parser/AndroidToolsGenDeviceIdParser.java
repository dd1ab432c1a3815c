package soldelia.forum.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import soldelia.forum.dto.TDiscuz;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for the device id XML response.
 */
public class AndroidToolsGenDeviceIdParser extends DefaultHandler {
	/** JAXP SAXParser. */
	public SAXParser parser;
	/** Path to current element in the XML structure. */
	public Stack<String> path = new Stack<String>();
	/**
	 * Stays null until a discuz element starts; parse resets it and returns null without discuz.
	 * getDiscuz reads it, so the input must contain discuz.
	 */
	public AndroidToolsGenDeviceIdDiscuzHandler handler;

	
	public TDiscuz parse(final File file) throws SAXException, IOException {
		return parse(new FileInputStream(file));
	}
	public TDiscuz parse(final InputStream inputStream) throws SAXException, IOException {
		return parse(new InputSource(inputStream));
	}
	public TDiscuz parse(final String fileName) throws SAXException, IOException {
		return parse(new FileInputStream(fileName));
	}
	public TDiscuz parse(final StringReader xmlString) throws SAXException, IOException {
		return parse(new InputSource(xmlString));
	}
	public TDiscuz parse(final InputSource inputSource) throws SAXException, IOException {
		// The SAX parser is built on the first call and reused by later parse calls on this
		// object.
		if (parser == null) {
			
			try {
				parser = SAXParserFactory.newInstance().newSAXParser();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw new SAXException("Cannot instantiate a new SAXParser.");
			}
			// Do not resolve external entities in the parsed XML
			try {
				// If the parser rejects these features, it is used without them.
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// Feature not supported by this parser
			}
		}
		// This handler is installed again on every call, because the reader may still hold a child
		// handler from an earlier parse.
		parser.getXMLReader().setContentHandler(this); 
		handler = null;
		parser.getXMLReader().parse(inputSource);
		return handler == null ? null : handler.getDiscuz();
	}	
	public TDiscuz parseXMLString(final String xmlString) throws SAXException, IOException {
		return parse(new StringReader(xmlString));
	}
	

	@Override
	public void endDocument() throws SAXException {}

	public void endElement(final String namespaceUri, final String localName, final String qName) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {}

	/**
	 * Hands the "discuz" element over to its own handler.
	 */
	public void startElement(final String namespaceUri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		// Elements outside discuz are ignored. Once discuz starts, its handler receives all events
		// until discuz closes.
		if (qName.equals("discuz")) {
			handler = new AndroidToolsGenDeviceIdDiscuzHandler(path, attributes, parser, this);
			path.push("discuz");

			parser.getXMLReader().setContentHandler(handler);
		}
		
	}
	
	public static void main(String[] args) throws Exception {
		AndroidToolsGenDeviceIdParser pp = new AndroidToolsGenDeviceIdParser();
		pp.parse(new FileInputStream(args[0]));
	}

	public TDiscuz getDiscuz() {
		return handler.getDiscuz();
	}
}
