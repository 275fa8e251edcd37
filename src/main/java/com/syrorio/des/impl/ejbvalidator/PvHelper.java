/*
 * Provides static helpers for the validators: it looks up resource strings by ID, prints a vector
 * of methods to standard output, checks for a public no-argument constructor, and tests whether a
 * class is an Enumeration or a Collection, caching both Class objects in static fields on first
 * use.
 */
package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

class PvHelper {

	// Lazily loaded class objects
	static Class enumerationClass = null;
	static Class collectionClass = null;

    /**
     * IDs are taken in order and stop at the first one that is not positive, so (5, 0, 7) yields
     * one string because parStrID3 is only read when parStrID2 > 0; a non-positive parStrID1
     * returns null.
     */
    static String[] parIDtoArray(AgoRsrcMgr ic, int parStrID1, int parStrID2, int parStrID3) {
        String[] strings = null;
        int numIDs = 0;

        if (parStrID1 > 0) {
            numIDs = 1;

            if (parStrID2 > 0) {
                numIDs = 2;

                if (parStrID3 > 0) {
                    numIDs = 3;
                }
            }
            strings = new String[numIDs];
            strings[0] = ic.getString(parStrID1);
            if (parStrID2 > 0) {
                strings[1] = ic.getString(parStrID2);
                if (parStrID3 > 0) {
                    strings[2] = ic.getString(parStrID3);
                }
            }
        }
        return strings;
    }

    static void printMethodVector(String title, Vector methods) {
        System.out.println("----------------------------------------");
        System.out.println("\t" + title + "\n");
        for (int i = 0; i < methods.size(); i ++) {
            EJBMethod m = (EJBMethod) methods.elementAt(i);
            System.out.println("\t" + i + ") " + m.getSignature(false));
        }
        System.out.println("----------------------------------------");
    }

    static boolean hasPublicDefaultConstructor(EJBClass cl) {
        boolean ret = false;
        // Stops at the first public zero-parameter constructor; if no constructors are enumerated,
        // the result is false.
        for (Enumeration constructors = cl.getConstructors(false);
            constructors.hasMoreElements();) {
            EJBMethod m = (EJBMethod) constructors.nextElement();
            int mods = m.getModifiers();
            if (Modifier.isPublic(mods) && m.getParameterCount() == 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

	static boolean isCollection(EJBClass cl) {
		boolean ret = false;
		// A null class gives false, and the Collection class is loaded and cached only when the
		// Enumeration test fails.
		if (cl != null &&
			(cl.instanceOf(enumerationClass != null ? enumerationClass : (enumerationClass = classForName("java.util.Enumeration")))
			|| cl.instanceOf(collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection"))))) {
			ret = true;
		}
		return ret;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is rethrown as an unchecked error, so callers need no try
			// block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
