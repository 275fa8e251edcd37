package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBEntityBean;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.shr.util.CompileCache;

import java.util.Enumeration;

//
// Generate the home interface (not local home) class for an Entity Bean
//
public class EntityHomeGenerator extends HomeGenerator
{
    public EntityHomeGenerator(CompileCache cc)
    {
        super(cc);
    }

    /**
     * The version of the server's entity support the generated home is written for; the
     * containers have one version, so the generated code does not depend on it.
     */
    public void setVersion(int version)
    {
    }

    protected String getBaseClassName()
    {
        return EJBCGResources.getString(EJBCGResources.ENTITY_HOME_BASE_CLASS_NAME);
    }

    /**
     * The home methods, then, for a bean whose container keeps its fields, the methods that move
     * the fields between the bean and the rows of its data sets (EJBBeanDataset, EJBPKeyDataset)
     * by the column indexes the deployer gave the field mappings ("Index", "PKIndex").
     */
    protected void putAllMethods()
    {
        super.putAllMethods();
        // The data methods are generated only when the container keeps the bean's fields.
        if (hasContainerManagedFields())
            putDataMethods();
    }

    /**
     * The create method makes the bean and its EJB object (which gives the bean its context),
     * calls its ejbCreate with the create method's arguments, exports the object (under the
     * primary key ejbCreate gave, for a bean that keeps its own fields), calls ejbPostCreate and
     * returns the object.
     */
    protected void putCreateMethod(EJBMethod mdMethod)
    {
        putMethodSignature(mdMethod, CREATE);
        beginBlock();

        // Order matters: the EJB object is made before ejbCreate. The export line comes after
        // ejbCreate, which is the first point where pk exists, and ejbPostCreate runs only after
        // the export.
        putCreateMethodSetup(mdMethod);

        putCastToBeanLine("b", "super.createBean(action)");
        println("EJBObject e = super.create(b);");

        String params = getParamsForCall(mdMethod);
        // params is pasted straight after the method name, so it must carry its own parentheses.
        println("Object pk = b.ejbCreate" + params + ";");
        println(EJBCGResources.getString(hasContainerManagedFields()
                                         ? EJBCGResources.HOME_CREATE_EXPORT
                                         : EJBCGResources.HOME_CREATE_BMP_EXPORT));
        println("b.ejbPostCreate" + params + ";");
        println("return (" + mdMethod.getReturnTypeName() + ")e;");

        putCreateMethodCleanup(mdMethod);
        endBlock();
    }

    /**
     * Each finder of the home interface: findByPrimaryKey looks the bean up by its key, another
     * finder queries the data set the deployer made for it (named by the finder's mangled name)
     * with the finder's where clause, its arguments put in for their %n marks.
     */
    protected void putFindMethods()
    {
        putMethodSectionComment("Find");
        // Every method whose name starts with "find" gets a body here, findByPrimaryKey included.
        Enumeration e = getInterfaceDesc().getMethods("find*");
        while (e.hasMoreElements())
        {
            EJBMethod mdMethod = (EJBMethod)e.nextElement();
            putMethodSignature(mdMethod, null);
            beginBlock();
            putRemoteInterfaceMethodSetup(mdMethod);

            String ret = mdMethod.getReturnTypeName();
            // Odd entries of paramInfo are the values passed on as arguments. Entry 1 is the first
            // parameter, which for findByPrimaryKey is the key.
            String[] paramInfo = mdMethod.getParametersInfo();
            if (mdMethod.getName().equals("findByPrimaryKey"))
            {
                println("return (" + ret + ")super.findByPrimaryKey(" + paramInfo[1] + ");");
            }
            else
            {
                String where = getFinderWhereClause(mdMethod);
                // The generated line has the form return (T)findByQuery("<mangled>", "<where>",
                // new Object[] { a, b }, FIND_SINGLETON); a finder with no arguments gets "new
                // Object[] { }".
                AgoEditBuffer eb = new AgoEditBuffer("return (" + ret + ")findByQuery(\"");
                eb.append(mdMethod.getMangledName());
                eb.append("\", ");
                eb.append(where == null ? "null" : quote(where));
                eb.append(", new Object[] {");
                for (int i = 1; i < paramInfo.length; i += 2)
                {
                    eb.append(i > 1 ? ", " : " ");
                    eb.append(paramInfo[i]);
                }
                eb.append(" }, ");
                // The return type picks the kind of result. Any type other than Enumeration or
                // Collection is taken as a single bean.
                if (ret.equals("java.util.Enumeration"))
                    eb.append("FIND_ENUMERATION");
                else if (ret.equals("java.util.Collection"))
                    eb.append("FIND_COLLECTION");
                else
                    eb.append("FIND_SINGLETON");
                eb.append(");");
                println(eb.toString());
            }

            endBlock();
            // The specific catch must be emitted before the catch-all, or the generated code would
            // not compile.
            putRemoteInterfaceMethodCatchOne("FinderException", 0);
            putRemoteInterfaceMethodCatchAll();
            putRemoteInterfaceMethodFinally();
            endBlock();
            println();
        }
    }

    /**
     * The where clause of a finder from the deployment plan: the link clause the deployer made of
     * the finder's expression (its arguments as %n marks), or null when the finder's data set
     * holds the whole expression.
     */
    private String getFinderWhereClause(EJBMethod mdMethod)
    {
        // The first finder whose mangled name and parameters match wins. When no list or no match
        // exists, null is returned and the query runs without a where clause.
        AgMetaData list = m_mdEJBDesignInfo.findChild("finderMethodsList", null, null);
        for (AgMetaData finder = (list == null) ? null : list.getFirstChild();
             finder != null;
             finder = finder.getNextMetaData())
        {
            AgMetaData method = finder.findChild("method", null, null);
            if (method == null)
                method = finder;
            String mangled = EJBMethod.getMangledName(method.getStringValue("name", null),
                                                      method.getStringArrayValue("methodParams"));
            if (!mdMethod.getMangledName().equals(mangled))
                continue;
            // LinkClause is either an expression tree, turned back into text, or already a string.
            // When it is missing, the cast gives null.
            Object link = finder.getProperty("LinkClause");
            if (link instanceof TreeExpression)
                return ((TreeExpression)link).expressionToSyntax();
            return (String)link;
        }
        return null;
    }

    /**
     * Only double quotes and backslashes are escaped, e.g. a"b\c becomes "a\"b\\c".
     */
    private static String quote(String s)
    {
        StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '"' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    //
    // The data methods of a bean whose container keeps its fields
    //
    private void putDataMethods()
    {
        putMethodSectionComment("Data");
        EJBEntityBean bean = (EJBEntityBean)m_bean;
        String pkField = bean.getPrimaryKeyField();
        String pkClass = bean.getPrimaryKeyClassName();
        AgMetaData fieldMap = m_mdEJBDesignInfo.findChild("fieldMap", null, null);

        // populateEntityBean: the bean's fields from a row of its data set
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_POPULATE_SIG));
        beginBlock();
        putCastToBeanLine("theBean", "entityBean");
        // Fields with no "Index" property are not kept in the row and are skipped. Columns are
        // written by index, so the order of the field map does not matter.
        for (AgMetaData fld = first(fieldMap); fld != null; fld = fld.getNextMetaData())
        {
            if (fld.getProperty("Index") != null)
                putFieldFromRow("theBean." + fld.getStringValue("name", null), fld, fld.getIntValue("Index", 0));
        }
        endBlock();
        println();

        // depopulateEntityBean: a row of the data set from the bean's fields
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_DEPOPULATE_SIG));
        beginBlock();
        putCastToBeanLine("theBean", "entityBean");
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_DEPOPULATE_PREAMBLE));
        for (AgMetaData fld = first(fieldMap); fld != null; fld = fld.getNextMetaData())
        {
            if (fld.getProperty("Index") != null)
                println("row.setData(" + fld.getIntValue("Index", 0) + ", theBean." + fld.getStringValue("name", null) + ");");
        }
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_DEPOPULATE_POSTAMBLE));
        endBlock();
        println();

        // extractEntityBeanPK: a row of the key data set from the bean's key fields
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_EXTRACTPK_SIG));
        beginBlock();
        putCastToBeanLine("theBean", "entityBean");
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_DEPOPULATEPK_PREAMBLE));
        // Only fields with a "PKIndex" take part in the key row.
        for (AgMetaData fld = first(fieldMap); fld != null; fld = fld.getNextMetaData())
        {
            if (fld.getProperty("PKIndex") != null)
                println("row.setData(" + fld.getIntValue("PKIndex", 0) + ", theBean." + fld.getStringValue("name", null) + ");");
        }
        println("return row;");
        endBlock();
        println();

        // constructEntityBeanPK: the primary key from a row of the key data set
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_CONSTRUCTPK_SIG));
        beginBlock();
        // A single-field key is the column value itself. Otherwise the generated code needs the
        // key class to have a no-argument constructor and fields it can assign.
        if (pkField != null)
        {
            // Precondition: the key field must have a fieldMapping in fieldMap, or generation
            // fails here with a NullPointerException.
            AgMetaData fld = fieldMap.findChild("fieldMapping", "name", pkField);
            println("return row.getData(" + fld.getIntValue("PKIndex", 0) + ");");
        }
        else
        {
            println(pkClass + " key = new " + pkClass + "();");
            for (AgMetaData fld = first(fieldMap); fld != null; fld = fld.getNextMetaData())
            {
                if (fld.getProperty("PKIndex") != null)
                    putFieldFromRow("key." + fld.getStringValue("name", null), fld, fld.getIntValue("PKIndex", 0));
            }
            println("return key;");
        }
        endBlock();
        println();

        // depopulateEntityBeanPK: a row of the key data set from a primary key
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_DEPOPULATEPK_SIG));
        beginBlock();
        println(EJBCGResources.getString(EJBCGResources.ENTITY_HOME_DEPOPULATEPK_PREAMBLE));
        if (pkField != null)
        {
            AgMetaData fld = fieldMap.findChild("fieldMapping", "name", pkField);
            println("row.setData(" + fld.getIntValue("PKIndex", 0) + ", entityBeanPK);");
        }
        else
        {
            println(pkClass + " key = (" + pkClass + ")entityBeanPK;");
            for (AgMetaData fld = first(fieldMap); fld != null; fld = fld.getNextMetaData())
            {
                if (fld.getProperty("PKIndex") != null)
                    println("row.setData(" + fld.getIntValue("PKIndex", 0) + ", key." + fld.getStringValue("name", null) + ");");
            }
        }
        println("return row;");
        endBlock();
    }

    /**
     * A missing field map counts as no fields, so the loops emit nothing.
     */
    private static AgMetaData first(AgMetaData fieldMap)
    {
        return (fieldMap == null) ? null : fieldMap.getFirstChild();
    }

    /**
     * Sets a field from a column of the row: an object field takes the value, a field of a
     * primitive type the value of its wrapper (left as it is when the column is null).
     */
    private void putFieldFromRow(String field, AgMetaData fld, int index)
    {
        // A mapping with no JavaClass is treated as Object and is simply cast.
        String type = fld.getStringValue("JavaClass", "java.lang.Object");
        String wrapper = getObjectType(type);
        if (wrapper == null)
            println(field + " = (" + type + ")row.getData(" + index + ");");
        else
            println("if (row.getData(" + index + ") != null) " + field + " = ((" + wrapper + ")row.getData(" + index + "))." + type + "Value();");
    }
}
