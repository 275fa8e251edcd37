package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;

import java.util.ArrayList;
import java.util.Enumeration;

public class PvMethodExceptionsHelper 
{

	/**
	 * Non-create, non-finder interface methods map to a bean method with the same name and
	 * matching parameters.
	 */
	static EJBClass[] getCorrespondingMethodExceptions(EJBImplObject            beanImplDesc, 
                                                   EJBMethod                interfaceMethod) throws ClassNotFoundException
    {
        interfaceMethod.getName();
        return handleNormalMethods( beanImplDesc,interfaceMethod );
    }//getCorrespondingMethodExceptions

	/**
     * The approach used to determine what set of exceptions should be declared for create methods
     * in home interface is such that a comparison is made between the beans ejbCreate<> and ejbPostCreate<>
     * methods with the parameter list of the method that is being examined in the home interface.  If a match
     * is found for the ejbCreate method, then the exceptions are included in the set.  If a match is found for 
     * the ejbPostCreate, then those exceptions are merged with those already found so far.  The end result 
     * will be the combined list of exceptions which were declared on the ejbCreate and ejbPostCreate methods.
     */
    protected static EJBClass[] handleCreateMethod(EJBImplObject         beanImplDesc, 
                                                   EJBMethod interfaceMethod) throws ClassNotFoundException
    {
        // The exception list is the union of the matching ejbCreate and ejbPostCreate throws
        // clauses; if neither matches, the result is empty.
        EJBMethod beanMethod = getNamedMethod( beanImplDesc,"ejbCreate",interfaceMethod );
        EJBClass[] exceptionDesc = null;

        if ( null == beanMethod ) 
        {
            // No matching ejbCreate method
            exceptionDesc = new EJBClass[0];
        } 
        else 
        {
            exceptionDesc = beanMethod.getExceptionClasses();
        }
        
        beanMethod = getNamedMethod( beanImplDesc,"ejbPostCreate",interfaceMethod );
        if ( null == beanMethod ) 
        {
            // Sorting is needed so the generated catch clauses never place a superclass before its
            // subclass, which would not compile.
            return sortClassHierarchy( exceptionDesc );
        } 
        else 
        {
            return sortClassHierarchy( mergeClasses( exceptionDesc,beanMethod.getExceptionClasses() ) );
        }		
    }

    //
    // Map a findXxx interface method to the bean's ejbFindXxx method.
    //
    protected static EJBClass[] handleFindMethods( EJBImplObject beanImplDesc, EJBMethod interfaceMethod ) throws ClassNotFoundException
    {
        String methodName = interfaceMethod.getName();
        // "findByKey" becomes "ejbFindByKey": the first character is dropped and "ejbF" prepended,
        // so the interface name must start with "f".
        String beanName = new StringBuffer().append("ejbF").append(methodName.substring(1)).toString();
        EJBMethod beanMethod = getNamedMethod(beanImplDesc,beanName,interfaceMethod);
        
        if (null == beanMethod) 
        {
            return new EJBClass[0];
        } 
        return sortClassHierarchy( beanMethod.getExceptionClasses() );
    }

    private static EJBClass[] handleNormalMethods( EJBImplObject beanImplDesc, EJBMethod interfaceMethod ) throws ClassNotFoundException
    {
        EJBMethod beanMethod = getNamedMethod( beanImplDesc,interfaceMethod.getName(),interfaceMethod );
        
        if (null == beanMethod) 
        {
            return new EJBClass[0];
        } 
        return sortClassHierarchy( beanMethod.getExceptionClasses() );
    }

    /**
     * Retrieve a method from the specified impl object
     */
    private static EJBMethod getNamedMethod(EJBImplObject beanImplDesc, String name, EJBMethod methodDef)
    {
    	// Returns the first same-named bean method whose comparison result has bit 8 clear; if
    	// more than one qualifies, enumeration order decides.
    	for ( Enumeration beanMethods = beanImplDesc.getMethods( name ); beanMethods.hasMoreElements(); ) 
        {
            EJBMethod method = (EJBMethod)beanMethods.nextElement();
            int matchType = methodDef.compare( method );
            // accept the method when bit 8 of the comparison result is clear
            if ( ( ~matchType & EJBMethod.DIFFERENT_PARAMETERS ) == EJBMethod.DIFFERENT_PARAMETERS ) 
            {
                return method;	
            }
        }
        return null;
    }

    /**
     * Returns array1 followed by the entries of array2 whose names are not in array1; if either
     * array is null or empty, the other is returned unchanged.
     */
    static EJBClass[] mergeClasses( EJBClass[] array1, EJBClass[] array2 )
    {
        if ( array1 == null || array1.length == 0 ) 
        {
            return array2;
        } 
        else if ( array2 == null || array2.length == 0 ) 
        {
            return array1;
        } 
        else 
        {
            ArrayList mergedArray = new ArrayList();
            for ( int j=0; j < array2.length; j++ ) 
            {
                boolean classOverlap = false;
                for ( int i=0; i < array1.length; i++  ) 
                {
                    if ( array1[i].getName().equals( array2[j].getName() ) ) 
                    {
                        classOverlap = true;
                        break;
                    }
                }
                if ( ! classOverlap ) 
                {
                    mergedArray.add( array2[j] );
                }
            }
            // When everything overlapped, the original array1 is returned, not a copy.
            if ( mergedArray.size() == 0 )
            {
                return array1;
            }
            EJBClass[] returnClasses = new EJBClass[ array1.length + mergedArray.size() ];
            System.arraycopy( array1,0,returnClasses,0,array1.length );
            System.arraycopy( mergedArray.toArray(),0,returnClasses,array1.length,mergedArray.size() );
            return returnClasses; 
        }
    }
	
	/**
     * Place more specific exceptions (subclasses) ahead of the classes they derive from
     * in the exception list.
     */
    static EJBClass[] sortClassHierarchy(EJBClass[] exceptionList)
    {
        EJBClass tmpClass = null;
        int size = exceptionList.length;
        for( int outerPass=0; outerPass < size-1; outerPass++ ) 
        {
            for( int innerPass=outerPass; innerPass < size; innerPass++ ) 
            {
                // Whenever a later entry is a subclass of the entry at outerPass it is swapped
                // forward, so outerPass ends up holding the most specific class in its chain.
                // Example: [Exception, IOException] becomes [IOException, Exception].
                if( exceptionList[innerPass].instanceOf( exceptionList[outerPass] ) ) 
                {
                    tmpClass = exceptionList[innerPass];
                    exceptionList[innerPass] = exceptionList[outerPass];
                    exceptionList[outerPass] = tmpClass;
                }
            }
        }
        return exceptionList;
    }
}
