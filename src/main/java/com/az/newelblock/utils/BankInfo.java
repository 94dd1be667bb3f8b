/*
 * Looks up a bank name in a fixed table of six-digit card prefixes that is filled once, at class
 * load.
 */
package com.az.newelblock.utils;

import java.util.HashMap;
import java.util.Map;

// 由卡号前六位（发卡行识别码）得出银行名称，未知为空串
public class BankInfo {
	private static final Map<String, String> BANKS = new HashMap<String, String>();

	static {
		BANKS.put("622202", "中国工商银行");
		BANKS.put("622208", "中国工商银行");
		BANKS.put("622848", "中国农业银行");
		BANKS.put("622845", "中国农业银行");
		BANKS.put("621700", "中国建设银行");
		BANKS.put("436742", "中国建设银行");
		BANKS.put("621661", "中国银行");
		BANKS.put("621785", "中国银行");
		BANKS.put("622588", "招商银行");
		BANKS.put("622260", "交通银行");
		BANKS.put("621799", "中国邮政储蓄银行");
	}

	/**
	 * The key must be exactly the six digits: "622202" matches, but a full card number starting
	 * with them does not.
	 */
	public static String getNameOfBank(String prefix) {
		String name = BANKS.get(prefix);
		return name == null ? "" : name;
	}
}
