package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.PatternEnumeration;

import java.util.Enumeration;

/*****
 * Enumerator over the methods, optionally including superclass methods, that
 * match a given pattern.
 */
class MethodNameEnumeration extends PatternEnumeration implements Enumeration {
    /*******
     * Constructor for a methods enumeration.
     * @param cl the class whose methods should be enumerated.
     * @param methodPattern the pattern to be matched.
     * @param includeSuperclasses - determines if superclass methods are included, or
     *   only the methods declared by the input class.
     */
    public MethodNameEnumeration(EJBClass cl, String methodPattern, boolean includeSuperclasses) {
        // The superclass flag chooses between getMethods and getDeclaredMethods; the pattern
        // filters the chosen list.
        super(includeSuperclasses ? cl.getMethods() : cl.getDeclaredMethods(), methodPattern);
    }  
}
