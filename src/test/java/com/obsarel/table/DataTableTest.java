/*
 * Checks Common.readXmlToTable and DataTable.Select. Rows come from child elements only, a row
 * matches only when every listed column matches, and a parse error surfaces as an exception.
 */
package com.obsarel.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xml.sax.SAXException;

public class DataTableTest {
	private static DataTable read(String xml) throws Exception {
		return Common.readXmlToTable(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsRowsAndSelectsThoseMatchingEveryColumn() throws Exception {
		// The whitespace and the comment between rows are not elements, so three rows result.
		DataTable dt = read("<table>\n<row a=\"1\" b=\"6\" m=\"GAIN\"/><!-- c -->\n"
				+ "<row a=\"1\" b=\"27\" m=\"MCUGAIN\"/><row a=\"2\" b=\"6\"/></table>");
		assertEquals(3, dt.GetRows().size());
		assertEquals("MCUGAIN", dt.Select("a,b", "1,27").GetRow(0).getValue("m"));
		assertEquals(2, dt.Select("b", "6").GetRows().size());
		assertEquals(0, dt.Select("a,b", "2,27").GetRows().size());
		// An absent column is null in every row and matches nothing.
		assertEquals(0, dt.Select("x", "1").GetRows().size());
		assertNull(dt.GetRow(2).getValue("m"));
	}

	@Test
	public void brokenXmlThrowsWhatMainActivityCatches() {
		// The unclosed row element makes the parser throw SAXException.
		assertThrows(SAXException.class, () -> read("<table><row a=\"1\"></table>"));
	}
}
