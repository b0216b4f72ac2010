package com.application.viprewards.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches the XML replies of the server and reads values out of them. Every failure gives null (no
 * reply, no document) or "" (no value), never an exception, because callers test the result rather
 * than catch.
 */
public class XMLParser {

	/**
	 * GETs the URL, whose query holds all the parameters. Returns the body, or null on any failure.
	 */
	public String getXmlFromUrl(String url) {
		return execute(new HttpGet(url));
	}

	/**
	 * POSTs the form to the URL. Returns the body, or null on any failure.
	 */
	public String getXmlFromUrl(String url, List<NameValuePair> form) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(form != null ? form : new ArrayList<NameValuePair>(), "UTF-8"));
			return execute(httpPost);
		} catch (Exception e) {
			Utils.writeExceptionToSD("getXmlFromUrl", e);
			return null;
		}
	}

	private String execute(HttpUriRequest request) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Utils.writeExceptionToSD("getXmlFromUrl", e);
			return null;
		}
	}

	/**
	 * Parses the XML text; null or invalid XML gives null.
	 */
	public Document getDomElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml.trim()));
			return db.parse(is);
		} catch (Exception e) {
			Utils.writeExceptionToSD("getDomElement", e);
			return null;
		}
	}

	/**
	 * The text of the first element named tag below item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		return n.getLength() > 0 ? getElementValue(n.item(0)) : "";
	}

	private String getElementValue(Node elem) {
		StringBuilder text = new StringBuilder();
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}
}
