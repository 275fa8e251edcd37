package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.StringMisc;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A class to facilitate the generation for lists. Note this code has both parse
 * and generate phases (but a simple state machine for driving the sequence of these phases 
 * is not needed, since the generate phase follows right behind the parse phase immediately)
 * so by its existance it introduces the notion of a class that can be driven in several phases.
 * 
 */
public class CgListHelper
{
	public static boolean initStatically( AgMetaData meta )
	{
		return !meta.getBooleanValue( CgConstants.META_CHOICES_SOURCE, false );
	}

	public static boolean initFromDataSet( AgMetaData meta )
	{
		return meta.getBooleanValue( CgConstants.META_HAS_DATASET, false );
	}
	
	/**
	 * Returns false when there are no choices; choices beyond the value list are written with no
	 * value. Titles and values are escaped for use in Java string literals.
	 */
	public static boolean outputSimpleListInitialization( AgMetaData meta, String indent, String name,
									PrintStream out, String addString, boolean createAgoDisplayValues )
	{
		Vector choices = StringMisc.stringToVector( meta.getStringValue( CgConstants.META_CHOICES, null ) );
		Vector values  = StringMisc.stringToVector( meta.getStringValue( CgConstants.META_VALUES, null ) );
			
		if( choices == null )
			return( false );
		
		// No data values means we just use the display values
			
		int nitems = choices.size();
		int nvalues = values == null ? 0 : values.size();

		if( nitems > 0 )
		{
			for( int i = 0; i < nitems; i++ )
			{
				String title = StringMisc.javaEscape((String)choices.elementAt(i));
				String value = (i >= nvalues) ? null : StringMisc.javaEscape((String)values.elementAt(i));
		    				
				if( createAgoDisplayValues )
				{
					if( value == null )
					{
						out.println(indent + name + "." + addString + "(\"" +
						title + "\");");
					}
					else
					{
						out.println(indent + name + "." + addString + "(new AgoDisplayValue(\"" +
							title + "\", \"" +
				    				value + "\"));");
					}
				}
				else
				{
					out.println(indent + name + "." + addString + "(\"" +
							title + "\", " +
							(value == null ? "null);" : "\"" + value + "\");"));
				}
			}
			
			return( true );
		}
		
		return( false );
	}
	
	/**
	 * Emits nothing unless a Display expression with data exists.
	 */
	public static void outputListChoiceExpressions( AgMetaData meta, String indent, String name,
										PrintStream out, AgoCodeGenerator generator )
	{
		// Output code to specify desired expressions

		AgMetaData expData = meta.findChild("EXPRESSION", "Name", "Display");
		
		if( expData == null )
			return;
		
		int[] exprBytes = expData.getIntArrayValue( "ExpressionData" );
		
		if( exprBytes == null )
			return;
    			
		Object[] expInfo = generator.rememberExpression(exprBytes, expData, name,
								-2, "");
    		
		out.println(indent + name + ".setDisplayExpression(" +  expInfo[0] + ");");

		AgMetaData valData = meta.findChild("EXPRESSION", "Name", "Value");
    		
		if( valData != null )
			exprBytes = valData.getIntArrayValue( "ExpressionData" );
    		
		// With no Value child, exprBytes still holds the Display data and the Display metadata
		// is used.
		if( exprBytes != null )
		{
			expInfo = generator.rememberExpression(exprBytes, valData != null ? valData : expData, name,
										-2, "");
    		    		
			out.println(indent + name + ".setValueExpression(" +  expInfo[0] + ");");
		}
    		
		// Set automatic query to true if no manual linking criteria is established
    		
		String linkClause = meta.getStringValue("LinkClause", null);
		// Defaults to true, so automatic query is on unless turned off or a link clause exists.
		boolean autoQuery = meta.getBooleanValue(CgConstants.META_AUTO_QUERY, true);
    		
		if( linkClause == null && autoQuery )
		{
			out.println( indent + name + ".setAutomaticQuery(true);" );
		}
	}
}
