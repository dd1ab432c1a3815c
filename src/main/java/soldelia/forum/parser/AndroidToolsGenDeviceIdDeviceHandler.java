package soldelia.forum.parser;

import java.util.Stack;

import javax.xml.parsers.SAXParser;

import soldelia.forum.dto.TDevice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills deviceObject from the children of one device element, then hands the reader back to the
 * discuz handler that created it.
 */
public class AndroidToolsGenDeviceIdDeviceHandler extends DefaultHandler {
	public SAXParser parser;

	/** Buffer to store parsed data. */
	public String text;
	
	/** Path to current element in the XML structure. */
	public Stack<String> path;
	public AndroidToolsGenDeviceIdDiscuzHandler parentDiscuz = null;
	public TDevice deviceObject = new TDevice();
	
	/**
	 * Constructor.
	 * @param path	Path from root element to current element.
	 * @param attributes	XML attributes.
	 * @param parser	SAXParser object. Used to get the XMLReader.
	 * @param parentDiscuz	Parent Handler. Used to reset the content handler to the parent.
	 */
	public AndroidToolsGenDeviceIdDeviceHandler(Stack<String> path, Attributes attributes, SAXParser parser, AndroidToolsGenDeviceIdDiscuzHandler parentDiscuz) throws SAXException {
		this.path = path;
		this.parentDiscuz = parentDiscuz;
		this.parser = parser;
		start(attributes);
	}

	/**
	 * This method is called when there are characters for the current element.
	 */
	public void characters(final char ch[], final int start, final int length) {
		// Character data can arrive in several chunks for one element, so it is appended rather
		// than assigned.
		text += new String(ch, start, length);
	}

	public void start(final Attributes attributes) throws SAXException {}
	public void end() throws SAXException {}

	/**
	 * Get data from current object and put it in parent object.
	 */
	public void endApp() throws SAXException {
		deviceObject.setApp(getText());
	}

	public void startApp(final Attributes attributes) throws SAXException {}
	/**
	 * Get data from current object and put it in parent object.
	 */
	public void endDeviceId() throws SAXException {
		deviceObject.setDeviceId(getText());
	}

	public void startDeviceId(final Attributes attributes) throws SAXException {}
	/**
	 * Get data from current object and put it in parent object.
	 */
	public void endDiscuz() throws SAXException {
		parentDiscuz.getDiscuz().setDevice(getDevice());		
	}
	/**
	 * Get data from current object and put it in parent object.
	 */
	public void endToken() throws SAXException {
		deviceObject.setToken(getText());
	}

	public void startToken(final Attributes attributes) throws SAXException {}
	public void endElement(final String namespaceUri, final String localName, final String qName) throws SAXException {
		// Each child end tag stores the trimmed buffer. Nesting is not tracked, so the buffer
		// holds only the text since the latest start tag.
		if (qName.equals("device_id")) {
			endDeviceId();
		} else if (qName.equals("token")) {
			endToken();
		} else if (qName.equals("app")) {
			endApp();
		} else if (qName.equals("device")) {
			// The device is attached to the discuz before control moves back. The pop matches the
			// push made by the discuz handler before creating this handler.
			if (parentDiscuz != null) {
				endDiscuz();
			}
			end();
			path.pop();

			// ensure that the parent can continue parsing
			if (parentDiscuz != null) {
				// Without a parent, this handler keeps receiving events after device closes.
				parser.getXMLReader().setContentHandler(parentDiscuz);
			}
		}		
	}
	/**
	 * Returns the TDevice.
	 * 
	 * @return The TDevice.
	 */
	public TDevice getDevice() {
		return deviceObject;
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

	public void startElement(final String namespaceUri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		// Cleared on every start tag so each field gets only its own text.
		text = "";
		if (qName.equals("device_id")) {
			startDeviceId(attributes);
		} else if (qName.equals("token")) {
			startToken(attributes);
		} else if (qName.equals("app")) {
			startApp(attributes);
		}
	}
}
