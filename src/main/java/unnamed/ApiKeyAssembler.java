/*
 * Builds six key strings from four constant fragments: the constructor slices the joined fragments
 * at fixed offsets, joins three slices per key, and strips a marker from keys 1 to 3, and the
 * getters return the results unchanged.
 */
package unnamed;

// assembles the obfuscated keys from substrings of the concatenated parts
public final class ApiKeyAssembler {
	
	private static String part1 = "TM0OTIxVS0FHMUlJUnEwZWJjOWZjMjVGpCNmo0ZEdPWEtqalQMENFTTVvNmZNDE3OTM3OhDOVENCg";
	private static String part2 = "==hjNTk3MzdkNmI=ODU5cEJCejR6UFFWVVZFSySTMxSVpQaDdnRW1vQTV6ZzM5";
	private static String part3 = "yb2V0WUJOQ05qaDBinAwdTgxMkpLZTlsczhROG5cnJjajk3YUd3NVJJMlU3bGNxUGdHUUwNCg==M3p";
	private static String part4 = "wbnJJUU5wcW9vUnFHV3ENCg==YzFiNzBkY2VkZmEzOWBaW42Umkzc1lpSQ==bEh2MHNmVFhxTkQ0dko";

	/**
	 * Every offset in the constructor indexes this joined string, so changing the length or order
	 * of any fragment shifts every later offset.
	 */
	private static String allparts = part1 + part2 + part3 + part4;
	
	private String key1 = null;
	private String key2 = null;
	private String key3 = null;
	private String key4 = null;
	private String key5 = null;
	private String key6 = null;

	/**
	 * The eighteen ranges tile indices 0 to 296 without overlap, except index 6, which no key
	 * uses; an end past the joined length throws StringIndexOutOfBoundsException.
	 */
	public ApiKeyAssembler() {
		// part substrings for single keys; components and positions to only be adapted carefully
		String key1_Part1 = allparts.substring(30, 49);
		String key2_Part1 = allparts.substring(277, 296);
		String key3_Part1 = allparts.substring(49, 60);
		String key4_Part1 = allparts.substring(97, 114);
		String key5_Part1 = allparts.substring(60, 69);
		String key6_Part1 = allparts.substring(242, 260);
		
		String key1_Part2 = allparts.substring(139, 156);
		String key2_Part2 = allparts.substring(114, 139);
		String key3_Part2 = allparts.substring(7, 18);
		String key4_Part2 = allparts.substring(156, 178);
		// The first six characters plus a literal "1", giving a 7-character slice.
		String key5_Part2 = allparts.substring(0, 6) + "1";
		String key6_Part2 = allparts.substring(18, 30);

		String key1_Part3 = allparts.substring(178, 214);
		String key2_Part3 = allparts.substring(214, 242);
		String key3_Part3 = allparts.substring(69, 79);
		String key4_Part3 = allparts.substring(260, 277);
		String key5_Part3 = allparts.substring(93, 97);
		String key6_Part3 = allparts.substring(79, 93);

		// 19 + 17 + 36 = 72 characters before the removal below, which deletes every occurrence of
		// the marker, not just the first.
		key1 = key1_Part1 + key1_Part2 + key1_Part3;
		key1 = key1.replace("NCg=", "");

		key2 = key2_Part1 + key2_Part2 + key2_Part3;
		key2 = key2.replace("NCg=", "");

		key3 = key3_Part1 + key3_Part2 + key3_Part3;
		key3 = key3.replace("NCg==", "");

		key4 = key4_Part1 + key4_Part2 + key4_Part3;
		key5 = key5_Part1 + key5_Part2 + key5_Part3;
		key6 = key6_Part1 + key6_Part2 + key6_Part3;
	}

	public final String getKey1() {
		return key1;
	}

	public final String getKey2() {
		return key2;
	}

	public final String getKey3() {
		return key3;
	}

	public final String getKey4() {
		return key4;
	}

	public final String getKey5() {
		return key5;
	}

	public final String getKey6() {
		return key6;
	}

}
