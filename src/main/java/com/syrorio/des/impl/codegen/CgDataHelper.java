package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;

import java.io.PrintStream;

/**
 * A class to help generate the code to initialize a data set. Note this code has both parse
 * and generate phases (but a simple state machine for driving the sequence of these phases 
 * is not needed, since the generate phase follows right behind the parse phase immediately)
 * so by its existance it introduces the notion of a class that can be driven in several phases.
 * 
 */
public class CgDataHelper
{
	private AgMetaData m_meta;
	private AgoCodeGenerator m_generator;
	
	public CgDataHelper()
	{}

	public void setup( AgMetaData meta, AgoCodeGenerator generator, AgiCodeGenContainer parentContainer )
	{
		m_meta = meta;
		m_generator = generator;
	}

	public void outputPropertyInit( String indent, String parentName, String name, PrintStream out )
	{
	    // The data source type is read as a boolean here; true selects business object
	    // initialization.
	    boolean busObj = m_meta.getBooleanValue( CgConstants.META_DATA_SOURCE_TYPE, false );

	    if( !busObj )
	    {
	        outputExpressionInit( indent, parentName, name, out );
	    }
	    else
	    {
	        outputBusObjInit( indent, parentName, name, out );
	    }
	}
	
	public void outputExpressionInit( String indent, String parentName, String name, PrintStream out )
	{
		// Only dataset driven controls contain EXPRESSION meta-data
		
		if( !m_meta.getBooleanValue( CgConstants.META_HAS_DATASET, false ) )
			return;

		final String EXPRESSION = "EXPRESSION";
		final String EXPRESSION_DATA = "ExpressionData";
		final String NAME = "Name";
		
		// Output code to specify expressions
		
		int c = 0;
		
		for( AgMetaData child = m_meta.getFirstChild(); child != null; child = child.getNextMetaData() )
		{
			if( EXPRESSION.equals( child.getType() ) ) 
				c++;
		}

		if( c > 0 )
		{
			out.println( indent + name + ".setExpressionCount(" + c + ");" );
		
			c = 0;
		
			for( AgMetaData child = m_meta.getFirstChild(); child != null; child = child.getNextMetaData() )
			{
				if( EXPRESSION.equals( child.getType() ) )
				{
					String propName = child.getStringValue( NAME );
					int[] exprData = child.getIntArrayValue( EXPRESSION_DATA );

					if( exprData != null )
					{
						// -2 and "" are passed as the int param and comment; element 0 of the
						// result is emitted as the expression reference and element 1 is the
						// expression bytes.
						Object[] expInfo = m_generator.rememberExpression( exprData, child, propName, -2, "" );
											
						// Update appropriate information if this is a degenerate expression
						// pointing at a column
											
						int setColNum = -1; // not degenerate
												
						try
						{
							TreeExpression exp = TreeExpression.fromByteArray((byte[])expInfo[1]);
											
							if( exp.isExpressionDegenerate() )
							{
								ExprName[] nameRefs = exp.getExpressionNameRefs();
								// Degenerate expressions are encoded as -1 - colid, so column 0
								// gives -1... wait, -1 means not degenerate; the value is read as
								// -1 minus colid.
								setColNum = -1 - nameRefs[0].getColid();
							}
						} 
						catch( Exception ex ) 
						{}
						
						out.println( indent + name + ".setExpression(" + c + ", " + expInfo[0] + ", \"" + StringMisc.javaEscape( propName ) + "\", " + setColNum + ");" );
						// Counts only written expressions, so children without ExpressionData
						// leave no gaps in the indexes.
						c++;
					}
				}
			}
		}

	}

    public void outputBusObjInit( String indent, String parentName, String name, PrintStream out )
    {
        String objName = m_meta.getStringValue( CgConstants.META_DATA_SOURCE_NAME, null );

        if( objName == null )
            return;

        out.println( indent + name + ".setDataSource(\"" + StringMisc.javaEscape( objName ) + "\");" );

        final String NAME = "ColumnName";

        String[] cols = m_meta.getStringArrayValue( NAME );
        if( cols != null )
        {
	        for( int i=0; i<cols.length; i++ )
	        {
	            out.println( indent + name + ".setPropertyName(" + i + ", \"" + 
	                    StringMisc.javaEscape( cols[i] ) + "\");" );
	        }
        }
    }
    
    /**
     * name must contain a '.'; otherwise substring throws. For example "ctl.col" with type String
     * gives ((String) ctl.getProperty("col")).
     */
    public final String getValueSyntax( String name, int colid, String type )
    {
    	int dotIndex = name.indexOf('.');
    	String controlName = name.substring(0, dotIndex);
	    String columnName = name.substring(dotIndex+1);
    	String propRef = controlName + ".getProperty(\"" + columnName + "\")";

		// Return the syntax, cast to the requested type.

    	return "((" + type + ") " + propRef + ")";
    }
    
 	public void addExpressionDependency( Integer exprID, String name, int colid,
 											AgoRememberedExpression remExpression, ExprName nameRef )
 	{
 		int dotIndex = name.indexOf('.');
     	String controlName = name.substring(0, dotIndex);
 	    
 	    // Named value ids are stored one above the column, shifted by 16; for example 3 << 16
 	    // gives column 2.
 	    int colnum = ( colid >> CgConstants.NAMED_VALUE_SHIFT ) - 1; 	    
 	    
        m_generator.addExpressionDependency( exprID, true,
          		controlName + ", " + colnum, nameRef.isInAggr());
    }
    
    /**
     * For example "lnkSubCount, suppliers.subordinateCount" gives suppliers, "subordinateCount"; a
     * missing '.' throws.
     */
    public String getLinkBinding( String varName, int ind )
    {
    	// Parse the varName, which is in the format of "linkVar, model.property"
    	// An example is lnkSubCount, suppliers.subordinateCount
    	// We extract the values before the model and after the property
    	
    	int idx = varName.indexOf(',');
    	String modelProperty = varName.substring(idx + 1);
    	idx = modelProperty.indexOf('.');
    	return modelProperty.substring(0, idx) + ", \"" + modelProperty.substring(idx + 1) + '"';
    }


}
