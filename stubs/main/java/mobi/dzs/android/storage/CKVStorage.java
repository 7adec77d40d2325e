/*
 * Stand-in (stubs/): the key-value store of the outside library of this name, which no registry
 * serves; values live in memory, and an unset value reads as 0.
 */
package mobi.dzs.android.storage;

import java.util.HashMap;
import java.util.Map;

public class CKVStorage {
	private final Map<String, Integer> values = new HashMap<String, Integer>();

	public int getIntVal(String key, String name) {
		Integer value = values.get(key + "/" + name);
		return value == null ? 0 : value;
	}
}
