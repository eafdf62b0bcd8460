/*
 * Holds numbered slots: nine strings, three longs, nine ints, nine booleans and nine objects. Each
 * slot has a plain getter and setter, and the class has no other logic. The meaning of each slot
 * is fixed only by the code that fills and reads a given instance, so writers and readers must
 * agree on the numbering. Nothing is validated or synchronized, and an object slot hands back the
 * same reference that was stored.
 */
package com.priveria.wisenetlife.android.common;

/**
 * No constructor is declared, so a new instance starts with every string and object slot null,
 * every number slot 0 and every boolean false.
 */
public class SharedDataInfo {
	/**
	 * String slots carry no type prefix, unlike the other groups, so their accessors are getItemN
	 * and setItemN.
	 */
	private String Item1;
	private String Item2;
	private String Item3;
	private String Item4;
	private String Item5;
	private String Item6;
	private String Item7;
	private String Item8;
	private String Item9;

	/**
	 * Only three long slots exist, against nine for every other type.
	 */
	private long LongItem1;
	private long LongItem2;
	private long LongItem3;

	private int IntItem1;
	private int IntItem2;
	private int IntItem3;
	private int IntItem4;
	private int IntItem5;
	private int IntItem6;
	private int IntItem7;
	private int IntItem8;
	private int IntItem9;

	/**
	 * Boolean slots are read through isBoolItemN rather than getBoolItemN, following the JavaBean
	 * convention for boolean properties.
	 */
	private boolean BoolItem1;
	private boolean BoolItem2;
	private boolean BoolItem3;
	private boolean BoolItem4;
	private boolean BoolItem5;
	private boolean BoolItem6;
	private boolean BoolItem7;
	private boolean BoolItem8;
	private boolean BoolItem9;

	/**
	 * Object slots accept any reference, so readers must cast, and a wrong cast fails only at that
	 * point with ClassCastException.
	 */
	private Object ObjItem1;
	private Object ObjItem2;
	private Object ObjItem3;
	private Object ObjItem4;
	private Object ObjItem5;
	private Object ObjItem6;
	private Object ObjItem7;
	private Object ObjItem8;
	private Object ObjItem9;

	/**
	 * Getters return the field directly. String and object getters yield null when the matching
	 * setter was never called or was given null.
	 */
	public String getItem1() {
		return Item1;
	}

	public String getItem2() {
		return Item2;
	}

	public String getItem3() {
		return Item3;
	}

	public String getItem4() {
		return Item4;
	}

	public String getItem5() {
		return Item5;
	}

	public String getItem6() {
		return Item6;
	}

	public String getItem7() {
		return Item7;
	}

	public String getItem8() {
		return Item8;
	}

	public String getItem9() {
		return Item9;
	}

	public long getLongItem1() {
		return LongItem1;
	}

	public long getLongItem2() {
		return LongItem2;
	}

	public long getLongItem3() {
		return LongItem3;
	}

	public int getIntItem1() {
		return IntItem1;
	}

	public int getIntItem2() {
		return IntItem2;
	}

	public int getIntItem3() {
		return IntItem3;
	}

	public int getIntItem4() {
		return IntItem4;
	}

	public int getIntItem5() {
		return IntItem5;
	}

	public int getIntItem6() {
		return IntItem6;
	}

	public int getIntItem7() {
		return IntItem7;
	}

	public int getIntItem8() {
		return IntItem8;
	}

	public int getIntItem9() {
		return IntItem9;
	}

	public boolean isBoolItem1() {
		return BoolItem1;
	}

	public boolean isBoolItem2() {
		return BoolItem2;
	}

	public boolean isBoolItem3() {
		return BoolItem3;
	}

	public boolean isBoolItem4() {
		return BoolItem4;
	}

	public boolean isBoolItem5() {
		return BoolItem5;
	}

	public boolean isBoolItem6() {
		return BoolItem6;
	}

	public boolean isBoolItem7() {
		return BoolItem7;
	}

	public boolean isBoolItem8() {
		return BoolItem8;
	}

	public boolean isBoolItem9() {
		return BoolItem9;
	}

	public Object getObjItem1() {
		return ObjItem1;
	}

	public Object getObjItem2() {
		return ObjItem2;
	}

	public Object getObjItem3() {
		return ObjItem3;
	}

	public Object getObjItem4() {
		return ObjItem4;
	}

	public Object getObjItem5() {
		return ObjItem5;
	}

	public Object getObjItem6() {
		return ObjItem6;
	}
	
	public Object getObjItem7() {
		return ObjItem7;
	}
	
	public Object getObjItem8() {
		return ObjItem8;
	}
	
	public Object getObjItem9() {
		return ObjItem9;
	}

	/**
	 * Setters overwrite the slot unconditionally and accept null for string and object slots.
	 */
	public void setItem1(String value) {
		Item1 = value;
	}

	public void setItem2(String value) {
		Item2 = value;
	}

	public void setItem3(String value) {
		Item3 = value;
	}

	public void setItem4(String value) {
		Item4 = value;
	}

	public void setItem5(String value) {
		Item5 = value;
	}

	public void setItem6(String value) {
		Item6 = value;
	}

	public void setItem7(String value) {
		Item7 = value;
	}

	public void setItem8(String value) {
		Item8 = value;
	}

	public void setItem9(String value) {
		Item9 = value;
	}

	/**
	 * Int setters accept any value, negatives included; no range is enforced for any numeric slot.
	 */
	public void setIntItem1(int value) {
		IntItem1 = value;
	}

	public void setIntItem2(int value) {
		IntItem2 = value;
	}
	
	public void setIntItem3(int value) {
		IntItem3 = value;
	}
	
	public void setIntItem4(int value) {
		IntItem4 = value;
	}
	
	public void setIntItem5(int value) {
		IntItem5 = value;
	}
	
	public void setIntItem6(int value) {
		IntItem6 = value;
	}
	
	public void setIntItem7(int value) {
		IntItem7 = value;
	}
	
	public void setIntItem8(int value) {
		IntItem8 = value;
	}
	
	public void setIntItem9(int value) {
		IntItem9 = value;
	}
	
	public void setLongItem1(long value) {
		LongItem1 = value;
	}

	public void setLongItem2(long value) {
		LongItem2 = value;
	}

	public void setLongItem3(long value) {
		LongItem3 = value;
	}
	
	public void setBoolItem1(boolean value) {
		BoolItem1 = value;
	}
	
	public void setBoolItem2(boolean value) {
		BoolItem2 = value;
	}
	
	public void setBoolItem3(boolean value) {
		BoolItem3 = value;
	}
	
	public void setBoolItem4(boolean value) {
		BoolItem4 = value;
	}
	
	public void setBoolItem5(boolean value) {
		BoolItem5 = value;
	}
	
	public void setBoolItem6(boolean value) {
		BoolItem6 = value;
	}
	
	public void setBoolItem7(boolean value) {
		BoolItem7 = value;
	}
	
	public void setBoolItem8(boolean value) {
		BoolItem8 = value;
	}
	
	public void setBoolItem9(boolean value) {
		BoolItem9 = value;
	}
	
	/**
	 * Assigns the reference itself, so later changes to a mutable object are visible through
	 * getObjItem1.
	 */
	public void setObjItem1(Object obj) {
		ObjItem1 = obj;
	}

	public void setObjItem2(Object obj) {
		ObjItem2 = obj;
	}

	public void setObjItem3(Object obj) {
		ObjItem3 = obj;
	}

	public void setObjItem4(Object obj) {
		ObjItem4 = obj;
	}

	public void setObjItem5(Object obj) {
		ObjItem5 = obj;
	}

	public void setObjItem6(Object obj) {
		ObjItem6 = obj;
	}
	
	public void setObjItem7(Object obj) {
		ObjItem7 = obj;
	}
	
	public void setObjItem8(Object obj) {
		ObjItem8 = obj;
	}
	
	public void setObjItem9(Object obj) {
		ObjItem9 = obj;
	}
}
