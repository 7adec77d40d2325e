/*
 * Parses an XML stream with the platform DOM parser into a DataTable, one row per direct child
 * element of the root.
 */
package com.obsarel.table;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Common {
	/**
	 * 读 XML 表：根元素下每个子元素为一行，其属性为列
	 */
	public static DataTable readXmlToTable(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
		DataTable dt = new DataTable();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Text, whitespace and comment nodes between rows are skipped. Deeper elements and the
			// root's own attributes are ignored.
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			NamedNodeMap attrs = nodes.item(i).getAttributes();
			DataTable.DataRow row = new DataTable.DataRow();
			for (int j = 0; j < attrs.getLength(); j++) {
				// Attribute names become column names, so a row has only the columns its element
				// carries.
				row.setValue(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
			}
			dt.GetRows().add(row);
		}
		return dt;
	}
}
