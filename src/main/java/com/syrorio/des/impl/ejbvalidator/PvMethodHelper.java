package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.Jar;

import java.util.Enumeration;
import java.util.Vector;

// Helper methods for checking and matching EJBMethod objects
public class PvMethodHelper {

    /* Methods matching modes.
        LTR = Left To Right, RTL = Right To Left.
        See method description for details
    */
    public final static int MATCH_EX_EXACTLY = 1;
	public final static int MATCH_EX_LTR = 2;
	public final static int MATCH_EX_RTL = 3;
	public final static int MATCH_EX_NONE = 4;

    // ----------------------------- Methods for checking -----------------------------
    // Checks a method's return type, obligatory exceptions and RMI compliance, reporting violations
    static void checkMethod(
        Jar jar,
        EJBMethod method,
        String where,
        String[] mustHaveExceptions,
        String[] ejbSpecParExceptions,
        String[] allowedRetTypes,
        String[] ejbSpecRequiredRetTypes,
        PvErrorMgr errMgr)
        throws AgoEjbInvalidException, ClassNotFoundException {

        int i = 0;
        int j = 0;
        int k = 0;
        boolean bAllowed = false;

        EJBClass retType = method.getReturnType();
        if(retType == null)
            return;

        // Check -recognized return values
        // Do this check only when allowedRetTypes is specified
        if(allowedRetTypes != null && allowedRetTypes.length > 0) {

            bAllowed = false;
            for(i=0; i<allowedRetTypes.length; i++) {

                if(retType.getName().equals(allowedRetTypes[i])) {
                    bAllowed = true;
                    break;
                }
            }
            // Joins every allowed type into one message, for example "A, B".
            if(!bAllowed) {

                String allowed = allowedRetTypes[0];
                for(i=1; i<allowedRetTypes.length; i++)
                    allowed += (", " + allowedRetTypes[i]);

                errMgr.err(2, Resources.ERROR_METHOD_ILLEGAL_RET_TYPE, allowed, null, ejbSpecRequiredRetTypes,
                    toStringArray(where, method.getSignature(false)));
            }
        }

        // Check - Obligatory exceptions
        if(mustHaveExceptions != null && mustHaveExceptions.length != 0) {

            // Get method exceptions
            String[] exceptions = method.getExceptions();

            for(k=0; k<mustHaveExceptions.length; k++) {

                boolean bPresent = false;
                for(j=0; j<exceptions.length; j++) {

                    if(exceptions[j].equals(mustHaveExceptions[k])) {
                        bPresent = true;
                        break;
                    }
                }
                if(!bPresent)
                    errMgr.err(2, Resources.ERROR_METHOD_NO_REQ_EXCEPTION, mustHaveExceptions[k], null, ejbSpecParExceptions, toStringArray(where, method.getSignature(false)));
            }
        }
        // Check for RMI compliant signature
        for (Enumeration e = RmiComplianceChecker.checkMethod(jar, method); e.hasMoreElements();) {
            String details = "";
            while (e.hasMoreElements()) {
                String info = (String)e.nextElement();
                if(!details.equals(""))
                    details += ";";
                details += info;
            }
            errMgr.err(2, Resources.ERROR_METHOD_NOT_RMI_COMPLIANT, details, null, PvHelper.parIDtoArray(Resources.getIC(), Resources.STR_EJB_SPEC_7_2_1, Resources.STR_EJB_SPEC_9_2, 0),
                toStringArray(where, method.getSignature(false)));
        }
    }
    // ------------------------------ Methods for matching -------------------------------------------------------
    /**
    This method matches one given set of methods from a component interface against a super set of bean class methods
    of those that the class is intended to implement.
    The method returns an enumeration of object arrays where every array's first element is EJBMethod for a found mismatch,
    and the second element is a Boolean instance. If the value of a Boolean instance is True, then the
    method represents an unmatched interface method, otherwise it is an unmatched bean class method. If the enumeration is empty
    then all pairwise interface-- bean class matches are found according to the matching options requested.
    */
    public static Enumeration matchMethodSets(
        Vector set1,
        Vector set2,
        boolean bMatchArgs,
        boolean bMatchNames,
        boolean bMatchRetTypes,
        int matchExceptions,
        boolean bMatchExactly)
    {
        boolean bMatch = false;
        EJBMethod m1 = null;
        EJBMethod m2 = null;
        Object[] objArr = null;
        int i = 0;
        int j = 0;

        Vector mismatches = new Vector();
        Enumeration e = null;

        if(set1 != null && set2 != null && (!bMatchExactly || set1.size() == set2.size())) {
            // match every method of set1 against the methods of set2
            for(i=0; i<set1.size(); i++) {
                m1 = (EJBMethod)set1.elementAt(i);
                for(j=0; j<set2.size(); j++) {
                    m2 = (EJBMethod)set2.elementAt(j);
                    bMatch = methodsMatch(m1, m2, bMatchArgs, bMatchNames, bMatchRetTypes, matchExceptions);
                    if(bMatch)
                        break;
                }
                if(!bMatch) { // an unmatched interface method found
                    objArr = new Object[2];
                    objArr[0] = m1;
                    objArr[1] = new Boolean(true);
                    mismatches.addElement(objArr);
                }
            }
            // if bMatchExactly and still so far so good, make the right to left matching.
            if(bMatch && bMatchExactly) {

                // switch the exceptions matching mode if specified to the left-to-right or right-to-left
                if(matchExceptions == MATCH_EX_LTR)
                    matchExceptions = MATCH_EX_NONE;
                else if(matchExceptions == MATCH_EX_RTL)
                    matchExceptions = MATCH_EX_LTR;

                e = matchMethodSets(set2, set1, bMatchArgs, bMatchNames, bMatchRetTypes, matchExceptions, false);
            }
        }
        if(e != null) {
            while(e.hasMoreElements()) {
                objArr = (Object[])e.nextElement();
                // Entries from the reverse pass are unmatched set2 methods, so their flag is set
                // to false.
                objArr[1] = new Boolean(false);
                mismatches.addElement(objArr);
            }
        }
        return mismatches.elements();
    }
    /**
    This method looks through a given set of methods for a method that matches
    against a given method based upon the criteria passed in.
    The parameters options passed in allows to choose if any specific method attribute
    can be discarded.
    */
    public static EJBMethod lookupMatch(
        EJBMethod m,
        Vector set,
        boolean bMatchArgs,
        boolean bMatchNames,
        boolean bMatchRetTypes,
        int matchExceptions)
    {
        // Returns the first matching element of set, or null when m or set is null or nothing
        // matches.
        EJBMethod ret = null;
        boolean bMatch = true;
        if(m != null && set != null) {
            for(int i=0; i<set.size(); i++) {
                EJBMethod m2 = (EJBMethod)set.elementAt(i);
                bMatch = methodsMatch(m, m2, bMatchArgs, bMatchNames, bMatchRetTypes, matchExceptions);
                if(bMatch) {
                    ret = m2;
                    break;
                }
            }
        }
        return ret;
    }
    // Matches names, arguments, return types and exceptions exactly
    public static boolean methodsMatchExactly(EJBMethod m1, EJBMethod m2) {
        return methodsMatch(m1, m2, true, true, true, PvMethodHelper.MATCH_EX_EXACTLY);
    }
    // Matches only the key elements specified below with respect to the given mode of operation
    public static boolean methodsMatch(
        EJBMethod m1,
        EJBMethod m2,
        boolean bMatchArgs,
        boolean bMatchNames,
        boolean bMatchRetTypes,
        int matchExceptions)
    {
        // Checks stop at the first criterion that fails. With all criteria off, any two methods
        // match.
        boolean bMatch = true;
        if(bMatchNames)
            bMatch = namesMatch(m1, m2);
        if(bMatch && bMatchArgs)
            bMatch = argumentsMatch(m1, m2);
        if(bMatch && bMatchRetTypes)
            bMatch = retTypesMatch(m1, m2);
        if(bMatch && matchExceptions != MATCH_EX_NONE)
            bMatch = exceptionsMatch(m1, m2, matchExceptions);
        return bMatch;

    }
    // Returns true if the arguments of a method 1 are identical to those of a method 2
    public static boolean argumentsMatch(EJBMethod m1, EJBMethod m2) {
    // parameter info holds type and name pairs; only the types are compared
        boolean bMatch = true;
        // If either method is null the result is true.
        if(m1 != null && m2 != null) {
            String[] args1 = m1.getParametersInfo();
            String[] args2 = m2.getParametersInfo();
            if(args1.length == args2.length) {
                if(args1.length == 0 && args2.length == 0)
                    bMatch = true;
                else {
                    // The step is 2 because the array alternates type and name, so only even
                    // indexes, the types, are compared. For example ["int","a"] matches
                    // ["int","b"].
                    for(int i=0; i<args1.length; i += 2) {
                        if(!args1[i].equals(args2[i])) {
                            bMatch = false;
                            break;
                        }
                    }
                }
            }
            else
                bMatch = false;
        }
        return bMatch;
    }
    /* Returns true if the names of method 1 and method 2 are identical. */
    public static boolean namesMatch(EJBMethod m1, EJBMethod m2) {

        boolean bMatch = false;
        if(m1 != null && m2 != null) {

            if(m1.getName().equals(m2.getName()))
                bMatch = true;
        }
        return bMatch;
    }
    // Returns true if the return types of method 1 and method 2 are identical.
    public static boolean retTypesMatch(EJBMethod m1, EJBMethod m2) {

        boolean bMatch = false;
        if(m1 != null && m2 != null) {

            EJBClass retType1 = m1.getReturnType();
            EJBClass retType2 = m2.getReturnType();
            // Two null return types match, while one null and one non-null do not.
            if(retType1 == null || retType2 == null)
            // If both are null, then they are considered a match.
                return retType1 == retType2;
            if(retType1.getName().equals(retType2.getName()))
                bMatch = true;
        }
        return bMatch;
    }

    /*
        Matches the methods exceptions sets based upon the mode specified.
        Valid modes are MATCH_EX_EXACTLY, MATCH_EX_LTR, MATCH_EX_RTL = reversed to MATCH_EX_LTR
        If MATCH_EX_EXACTLY is specified then two methods have exceptions matched when both sets
        have the same size and each is contained in the other.

        If MATCH_EX_LTR is specified then those are matched if the exceptions of a method1 are a subset of
        a method2 exceptions, or if method1 declares none.

        If MATCH_EX_RTL is specified the described matching occurs in a right to left direction.
    */
    public static boolean exceptionsMatch(EJBMethod m1, EJBMethod m2, int mode) {
        boolean bMatch = false;
        int i = 0;
        int j = 0;

        if(m1 != null && m2 != null) {// otherwise nothing to do

            String[] ex1 = m1.getExceptions();
            String[] ex2 = m2.getExceptions();
            // Exact mode needs equal counts and containment in both directions, so duplicate
            // entries can make sets of the same size compare as equal. An unknown mode, including
            // NONE, yields false.
            if(mode != MATCH_EX_EXACTLY || ex1.length == ex2.length) {

                if(mode == MATCH_EX_LTR)
                    bMatch = matchSetsLeftToRight(ex1, ex2);
                else if(mode == MATCH_EX_RTL)
                    bMatch = matchSetsLeftToRight(ex2, ex1);
                else if(mode == MATCH_EX_EXACTLY) {
                    bMatch = matchSetsLeftToRight(ex1, ex2);
                    if(bMatch)
                        bMatch = matchSetsLeftToRight(ex2, ex1);
                }
            }
        }
        return bMatch;
    }
    // Matching exceptions helper
    private static boolean matchSetsLeftToRight(String[] set1, String[] set2) {

        boolean bMatch = false;
        // Every entry of set1 must appear in set2. An empty set1 matches anything, so a method
        // with no exceptions passes LTR.
        if(set1.length == 0)
            bMatch = true; // nothing to match
        else {
            for(int i=0; i<set1.length; i++) {
                bMatch = false;
                // lookup for each first exception class name from one array in other one
                for(int j=0; j<set2.length; j++) {
                    if(set1[i].equals(set2[j])) {
                        bMatch = true; // match found for this one
                        break;
                    }
                }
                if(!bMatch) // match for some entry not present in other set...
                    break;
            }
        }
        return bMatch;
    }
    /**
        converts two strings into a string array. Null second parameter will be ignored.
    */
    private static String[] toStringArray(String cause1, String cause2) {

        String[] retArr = null;
        if(cause2 == null)
            retArr = new String[1];
        else
            retArr = new String[2];
        retArr[0] = cause1;
        if(cause2 != null)
            retArr[1] = cause2;
        return retArr;
    }
}
