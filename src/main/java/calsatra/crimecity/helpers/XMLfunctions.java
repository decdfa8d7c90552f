/*
 * Fetches the code list from the server over HTTP and turns it into a DOM document, with helpers
 * to read the root's result count and an item's child text. Each step returns null, -1 or an empty
 * string instead of throwing. Callers can therefore chain getXML, XMLfromString and numResults and
 * check only the final value.
 */
package calsatra.crimecity.helpers;

import calsatra.crimecity.Settings;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLfunctions {

	// the code server's list of codes, or null when it can't be had
	public static String getXML() {
		try {
			// The server folder comes from Settings.getAppName. BasicResponseHandler throws an
			// HttpResponseException, which is an IOException, for status codes of 300 and above,
			// so those responses also end in null.
			return new DefaultHttpClient().execute(new HttpGet("http://www.codeserver.example/mobile/"
					+ Settings.getAppName() + "/codes.php"), new BasicResponseHandler());
		} catch (IOException e) {
			return null;
		}
	}

	// null when xml is null or can't be parsed
	public static Document XMLfromString(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			return null;
		}
	}

	// the root's count, or -1 when there is no document or no count
	public static int numResults(Document doc) {
		if (doc == null) {
			return -1;
		}
		try {
			// getAttribute gives no number when the attribute is absent, so parseInt throws and
			// the result is -1.
			return Integer.parseInt(doc.getDocumentElement().getAttribute("count"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// the text of the first tag of that name in item, or "" when there is none
	public static String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null) {
			return "";
		}
		return nodes.item(0).getFirstChild().getNodeValue();
	}
}
