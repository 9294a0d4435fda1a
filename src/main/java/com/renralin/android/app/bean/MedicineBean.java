/*
 * Holds a medicine's details and sorts medicine lists by name. reSortMedicineList groups items by
 * getFirstLetter into a TreeMap, then sorts each group with sortName or sortNameByOrder and joins
 * the groups. getFirstLetter and getNamePinying cache their results in private fields on the first
 * call, so changing name later does not change them. Both pinyin conversions go through
 * PingYinUtil.
 */
package com.renralin.android.app.bean;

import com.renralin.android.app.utils.PingYinUtil;

import java.io.Serializable;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 药品Bean
 *
 */
public class MedicineBean implements Serializable {
	private static final long serialVersionUID = 2667773266452521417L;
	public String id;

	public String name;  //药品名
	public String adverseReaction;  //不良反应
	public String attention;  //注意事项
	public String chemicalComposition;  //成分
	public String contraindication;  //禁忌
	public String efficacy;  //功效
	public String interaction;
	public String pharmacologicalAction;  //药理作用
	public String production;  //生产商
	public String storageMethod;
	public String usageDosage;

	public int status;  //药品状态
	public long gmtCreateTime; //创建时间
	public long gmtModifyTime; //修改时间
	
	private String pinying;

	private String firstLetter;  //首字母
	/**
	 * Takes the first character of the first-spell string and uppercases it; for example, a result
	 * starting with "a" gives "A". A letter is returned as is, "*" is kept, and anything else,
	 * including a failed conversion, is stored as "#".
	 */
	public String getFirstLetter() {
		try {
			if (firstLetter == null) {
				firstLetter = PingYinUtil.converterToFirstSpell(name).substring(0, 1).toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (firstLetter != null && firstLetter.matches("^[a-zA-Z]*")) {
			return firstLetter;
		} else if (firstLetter != null && firstLetter.startsWith("*")) {
			firstLetter = "*";
			return firstLetter;
		} else {
			firstLetter = "#";
			return firstLetter;
		}
	}

	/**
	 * TreeMap keys sort "#" before "*" and "*" before "A" to "Z". The result is therefore the "*"
	 * group first, then the letters in order, then the "#" group appended at the end. The input
	 * list is not reordered, and on any exception an unsorted copy of it is returned.
	 */
	public static ArrayList<MedicineBean> reSortMedicineList(List<MedicineBean> medicineList) {
		ArrayList<MedicineBean> sortList = new ArrayList<MedicineBean>();
		try {
			TreeMap<String, ArrayList<MedicineBean>> subMap = new TreeMap<String, ArrayList<MedicineBean>>();
			for (MedicineBean medicine : medicineList) {
				if (subMap.containsKey(medicine.getFirstLetter())) {
					subMap.get(medicine.getFirstLetter()).add(medicine);
				} else {
					ArrayList<MedicineBean> subList = new ArrayList<MedicineBean>();
					subList.add(medicine);
					subMap.put(medicine.getFirstLetter(), subList);
				}
			}
			ArrayList<MedicineBean> otherList = new ArrayList<MedicineBean>();
			for (String key : subMap.keySet()) {
				if (key.matches("^[a-zA-Z]*")) {
					sortList.addAll(sortName(subMap.get(key)));
				} else if (key.startsWith("*")) {
					sortList.addAll(sortNameByOrder(subMap.get(key)));
				} else {
					otherList.addAll(subMap.get(key));
				}
			}
			if (otherList.size() > 0) {
				sortList.addAll(sortName(otherList));
			}
		} catch (Exception e) {
			sortList = new ArrayList<MedicineBean>(medicineList);
		}
		return sortList;
	}

	/**
	 * 根据药品名的拼音顺序排序
	 */
	public static List<MedicineBean> sortNameByOrder(List<MedicineBean> subList) {
		// Sorts in place by the full uppercase pinyin. A null pinyin makes compare throw; the
		// exception is caught and the pair is treated as equal.
		Collections.sort(subList, new Comparator<MedicineBean>() {
			@Override
			public int compare(MedicineBean lhs, MedicineBean rhs) {
				int result = 0;
				try {
					String pinyinLhs = lhs.getNamePinying();
					String pinyinRhs = rhs.getNamePinying();
					result = pinyinLhs.compareTo(pinyinRhs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});
		return subList;
	}

	/**
	 * A failed conversion leaves pinying null, so the next call tries again.
	 */
	public String getNamePinying() {
		try {
			if (pinying == null) {
				pinying = PingYinUtil.getPingYin(name).toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pinying;
	}

	/**
	 * 根据药品名排序
	 */
	public static List<MedicineBean> sortName(List<MedicineBean> subList) {
		// Makes two in-place passes: first by the first character of name, then by a
		// Chinese-locale Collator on the full name. Collections.sort is stable, so pairs the
		// collator calls equal keep the order from the first pass.
		Collections.sort(subList, new Comparator<MedicineBean>() {
			@Override
			public int compare(MedicineBean lhs, MedicineBean rhs) {
				int result = 0;
				try {
					String pinyinLhs = lhs.name.substring(0, 1);
					String pinyinRhs = rhs.name.substring(0, 1);
					result = pinyinLhs.compareTo(pinyinRhs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});
		Collections.sort(subList, new Comparator<MedicineBean>() {
			private RuleBasedCollator collator;

			@Override
			public int compare(MedicineBean lhs, MedicineBean rhs) {
				int compare = 0;
				if (collator == null) {
					collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINESE);
				}
				try {
					compare = collator.compare(lhs.name, rhs.name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return compare;
			}

		});
		return subList;
	}
}
