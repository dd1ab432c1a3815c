package soldelia.forum.parser;

import java.util.Stack;

import javax.xml.parsers.SAXParser;

import soldelia.forum.dto.TDiscuz;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles the discuz element. Each device child gets its own device handler, which stores its
 * result here and hands the reader back.
 */
public class AndroidToolsGenDeviceIdDiscuzHandler extends DefaultHandler {
	public SAXParser parser;
	/** Buffer to store parsed data. */
	public String text;

	/** Path to current element in the XML structure. */
	public Stack<String> path;
	/** Handler of the parent XML element. */
	public DefaultHandler parent;
	public TDiscuz discuzObject = new TDiscuz();

	/**
	 * Constructor.
	 * @param path	Path from root element to current element.
	 * @param attributes	XML attributes.
	 * @param parser	SAXParser object. Used to get the XMLReader.
	 * @param parent	Parent Handler. Used to reset the content handler to the parent.
	 */
	public AndroidToolsGenDeviceIdDiscuzHandler(final Stack<String> path, final Attributes attributes, final SAXParser parser, final DefaultHandler parent) throws SAXException {
		this.path = path;
		this.parent = parent;
		this.parser = parser;
		start(attributes);
	}

	/**
	 * This method is called when there are characters for the current element.
	 */
	public void characters(final char ch[], final int start, final int length) {
		text += new String(ch, start, length);
	}

	public void start(final Attributes attributes) throws SAXException {}
	public void end() throws SAXException {}
	public void startDevice(final Attributes attributes) throws SAXException {}
	public void startElement(final String namespaceUri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		text = "";
		if (qName.equals("device")) {
			startDevice(attributes);
			// The device handler pops this entry when device closes.
			path.push("device");

			// It shares the same path stack and holds the reader until the matching device end
			// tag, so device end tags never reach this handler.
			final AndroidToolsGenDeviceIdDeviceHandler handler = new AndroidToolsGenDeviceIdDeviceHandler(path, attributes, parser, this);
			parser.getXMLReader().setContentHandler(handler);			
		}
	}
	/**
	 * Returns the TDiscuz.
	 * 
	 * @return The TDiscuz.
	 */
	public TDiscuz getDiscuz() {
		return discuzObject;
	}
	/**
	 * Returns text in buffer, without leading or trailing whitespaces.
	 * 
	 * @return Content of the text buffer, without leading or trailing
	 *         whitespaces.
	 */
	public String getText() {
		return text.toString().trim();
	}

	/**
	 * Only the closing discuz tag returns control to the parent, after popping the entry the
	 * parser pushed.
	 */
	public void endElement(final String namespaceUri, final String localName, final String qName) throws SAXException {
		if (qName.equals("discuz")) {
			end();
			path.pop();

			// ensure that the parent can continue parsing
			parser.getXMLReader().setContentHandler(parent);
		}
	}
}
