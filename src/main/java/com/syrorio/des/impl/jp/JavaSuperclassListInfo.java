/*
 * Collects the Name items under a parse item as JavaStrInfo children: the constructor enumerates
 * them with ParserItemEnumeration and appends one JavaStrInfo for each, in enumeration order.
 * getSuperclassNames gathers those children back into a JavaStrInfo array through traverse and
 * Misc.enumToArray. print writes a header, then each name, then the base class output.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

public class JavaSuperclassListInfo extends JavaBaseInfo {
	public JavaSuperclassListInfo(ParserItem thisItem) {
		super(thisItem);
		handleSuperclasses(thisItem);
	}

	public JavaStrInfo[] getSuperclassNames() {
    return (JavaStrInfo[])
            Misc.enumToArray(
            traverse((Class)null,false,false),
             (javaStrInfoClass!=null)
              ?javaStrInfoClass
              :(javaStrInfoClass=loadClass("com.syrorio.des.impl.jp.JavaStrInfo")));
	}
	private void handleSuperclasses(ParserItem thisItem) {
		ParserItemEnumeration e = new ParserItemEnumeration(thisItem, JPNames.Name, true);
		while(e.hasMoreElements()) {
			ParserItem item = (ParserItem)e.nextElement();
			JavaStrInfo info = new JavaStrInfo(item);
			appendTail(info);
		}
	}
	
	void print(int indent) {
		System.out.println(Misc.getIndent(indent) + "JavaSuperclassListInfo:");
		JavaStrInfo []list = getSuperclassNames();
		for (int i=0; i<list.length;i++) {
			list[i].print(indent+1);
		}
		super.print(indent+1);
	}
	/**
	 * Cached Class for JavaStrInfo, loaded on the first getSuperclassNames call.
	 */
	static Class javaStrInfoClass;
	static Class loadClass(String className) {
      try {
        return Class.forName(className);
      } catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }    
}
