/*
 * Query helpers for script code that runs in the Rhino scope given to the constructor. jsoup
 * handles CSS selection, HtmlCleaner handles XPath and HTML fragment output, and the JDK XPath
 * engine runs over a DOM built from the cleaned tree. One cleaner and one serializer are shared by
 * every call. Results meant for scripts are wrapped with Context.toObject in the stored scope.
 */
package com.jalvetix.js;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleHtmlSerializer;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.jsoup.Jsoup;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Dom {

	/**
	 * Used only by selectKeyValuePairs, to turn the collected attribute map into JSON text.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	
	XPathFactory xpathFactory = XPathFactory.newInstance();
	
	private HtmlCleaner htmlCleaner;
	
	private CleanerProperties cleanerProps; 
	
	private SimpleHtmlSerializer htmlSerializer;
	
	private Scriptable scope;
	
	public Dom(Scriptable scope) {
		this.scope = scope;
		
		htmlCleaner = new HtmlCleaner();
		cleanerProps = new CleanerProperties();
		// The serializer shares these properties, so each fragment written by selectNodeSet has no
		// XML declaration at its start.
		cleanerProps.setOmitXmlDeclaration(true);
		htmlSerializer = new SimpleHtmlSerializer(cleanerProps);
	}
	
	public org.jsoup.nodes.Document parse(String html) {
		org.jsoup.nodes.Document doc = Jsoup.parse(html);
		return doc;
	}
	
	public String selectText(String html, String selector) {
		// eq(0) keeps only the first match, so a selector with no match yields an empty string.
		return Jsoup.parse(html).select(selector).eq(0).text();
	}
	
	public String selectNodeText1(String html, String xpath) {
		TagNode rootNode = htmlCleaner.clean(html); 
		String ret = null;
		try {
			// Converting the cleaned tree into a W3C Document lets the standard javax XPath engine
			// evaluate the expression. If either step throws, the method returns null.
			Document doc = new DomSerializer(new CleanerProperties()).createDOM(rootNode);
			XPath xpathSelector = xpathFactory.newXPath();
			// A STRING result is the string value of the first matching node, or "" when nothing
			// matches.
			ret = (String) xpathSelector.evaluate(xpath, doc, XPathConstants.STRING);
			ret = ret.trim();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public Scriptable selectNodeText(String html, String xpath) {
		TagNode rootNode = htmlCleaner.clean(html); 
		// The empty default makes an invalid expression behave like no match, so the script gets
		// an empty string.
		Object[] nodes = new Object[0];
		try {
			nodes = rootNode.evaluateXPath(xpath);
		} catch (XPatherException e1) {
			e1.printStackTrace();
		}
		
		String ret = "";
		// Only the first result is used. String results are taken as they are, an element
		// contributes its text content, and any other result type leaves "".
		if (nodes.length > 0) {
			Object val = nodes[0];
			if (val instanceof CharSequence) {
				ret = val.toString();
			} else if (val instanceof TagNode) {
				ret = ((TagNode) val).getText().toString();
			}
		}
		
		return Context.toObject(ret, scope);
	}
	
	public String selectNodeSet(String html, String xpath) {
		TagNode rootNode = htmlCleaner.clean(html); 
		StringBuilder sb = new StringBuilder();
		Object[] nodes = new Object[0];
		try {
			nodes = rootNode.evaluateXPath(xpath);
		} catch (XPatherException e1) {
			e1.printStackTrace();
		}
		
		for (Object object : nodes) {
			// Every result must be an element. An expression that yields strings would fail on
			// this cast.
			TagNode node = (TagNode) object;
			// Each matched element's markup is appended with no separator between fragments.
			sb.append(htmlSerializer.getAsString(node));
		}
		
		return sb.toString();
	}
	
	/**
	 * Writes a W3C node as indented HTML without a declaration. If the transform fails, whatever
	 * reached the writer, possibly nothing, is returned.
	 */
	private String getNodeXml(Node node) {
		StringWriter sw = new StringWriter();
        try {

            Transformer serializer = TransformerFactory.newInstance().newTransformer();

            serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            serializer.setOutputProperty(OutputKeys.METHOD, "html");
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");

            serializer.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return sw.toString();
    }
	
	public Scriptable selectKeyValuePairs(String html, String xpath, String keyXpath,
			String valueXpath) {
		TagNode rootNode = htmlCleaner.clean(html);
		Object[] nodes = new Object[0];
		try {
			nodes = rootNode.evaluateXPath(xpath);
		} catch (XPatherException e1) {
			e1.printStackTrace();
		}

		// keyXpath and valueXpath are read as attribute names, not as expressions. Hashtable
		// rejects null, so each matched element must carry both attributes. For duplicate keys,
		// the later element wins: two elements with key "a" and values "1" then "2" leave
		// {"a":"2"}.
		Map<String, String> map = new Hashtable<String, String>();
		for (Object object : nodes) {
			TagNode node = (TagNode) object;
			String key = node.getAttributeByName(keyXpath);
			String val = node.getAttributeByName(valueXpath);
			map.put(key, val);
		}

		String ret = null;
		try {
			// If serialization fails, ret stays null and that null is what gets wrapped.
			ret = mapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return Context.toObject(ret, scope);
	}
	
	public static void main(String[] args) {
		Dom dom = new Dom(null);
		String script = "<html><head></head><body></body></html>";
		dom.parse(script);
		
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
			// getBytes uses the platform default charset. The parser is a strict XML parser, so
			// the input must be well-formed.
			Document document = db.parse(new ByteArrayInputStream("<html><head></head><body><input  /></body></html>".getBytes()));
			System.err.println(new Dom(null).getNodeXml(document));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
}
