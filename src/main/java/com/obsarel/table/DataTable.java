/*
 * In-memory table whose rows are string maps from column to value, with filtering by exact
 * equality on one or more columns.
 */
package com.obsarel.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataTable {
	private List<DataRow> rows = new ArrayList<DataRow>();

	public List<DataRow> GetRows(){
		return rows;
	}

	public DataRow GetRow(int index){
		return rows.get(index);
	}

	/**
	 * 选出各列都等于对应值的行，列与值都以逗号分隔：Select("a,b", "1,2")
	 */
	public DataTable Select(String columns, String values){
		String[] cols = columns.split(",");
		String[] vals = values.split(",");
		DataTable dt = new DataTable();
		for (DataRow row : rows) {
			boolean match = true;
			for (int i = 0; i < cols.length && match; i++) {
				// A missing column gives null, which never equals a value, so that row is left
				// out.
				match = vals[i].equals(row.getValue(cols[i]));
			}
			if (match) {
				// The result shares row objects with this table, so changing a selected row
				// changes the source row too.
				dt.rows.add(row);
			}
		}
		return dt;
	}

	public static class DataRow {
		private Map<String, String> values = new LinkedHashMap<String, String>();

		public String getValue(String column){
			return values.get(column);
		}

		public void setValue(String column, String value){
			values.put(column, value);
		}
	}
}
