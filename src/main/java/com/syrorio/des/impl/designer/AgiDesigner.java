package com.syrorio.des.impl.designer;

import com.syrorio.des.impl.codegen.AgiCodeGen;
import com.syrorio.rt.inspector.AgiEditablePropertyBag;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

/**
 * This extension to the <code>AgiEditablePropertyBag</code> interface
 * adds the capability of maintaining MetaData and meta data change
 * notification.<br>
 * 
 * @see AgiPropertyBag
 * @see AgiEditablePropertyBag
 * @see AgoDesigner
 */
public interface AgiDesigner extends AgiEditablePropertyBag
{
    /**
     * Return flags from createChildDataSet. They are distinct bits so callers can OR them: 1 | 2
     * gives 3, meaning a child dataset was added and the parent still needs updating. Test each
     * with a bitwise AND, not with equality.
     */
    public static final int ADDED_CHILD_DATASET   = 1;
    public static final int UPDATE_PARENT_DATASET = 2;

    /**
     * initializes a new <code>AgiDesigner</code> with meta data.
     * @param meta a <code>AgMetaData</code> containing the meta data to
     *             initialize the new object.
     * @param referenceObject may be an optional reference object. Use of this
     *      implementation specific within factories.
     */
    public void initFromMetaData(AgMetaData meta, Object referenceObject) throws Exception;

    /**
     * Initialize the <code>AgiDesigner</code> to use the specified meta
     * data, which must be AgoMetaData.  This initializes the object to
     * contain no data.  Implementations of this method should set up the
     * MetaData to enforce any basic constraints on the object.  This method
     * will be specifically called by constructors.
     * @param ref this will be is implementation specific. Use of this
     *      implementation should be the same as that specified in the factory
     *      method.
     * @see AgMetaData
     */
    public void init(Object ref) throws Exception;

    /**
     * Return the <code>AgMetaData</code> for this bean.
     * @return <code>AgMetaData</code>
     * @see AgMetaData
     */
    public AgMetaData getMetaData();
    
    /**
     * This method allows implementations to update the meta-data.  It is
     * always called immediately before generating code for this object.
     * @exception AgoException thrown if updating the meta-data fails.
     */
    public void updateMetaData() throws AgoException;

    /**
     * Create a new <code>AgiDesigner</code> based on a child of the parameter
     * <code>AgMetaData</code> and add child quality properties to the new
     * <code>AgMetaData</code>.
     * @param dsParent The <code>AgMetaData</code> which will be the parent of
     *                 the child to be created.
     * @param defaultEntity The default entity string.
     * @exception AgoException Thrown if creating the meta-data fails.
     */
    public int createChildDataSet(AgMetaData dsParent, String defaultEntity) throws AgoException;

    /**
     * Returns this designer's prefix string. The interface sets no format or null rule for it, so
     * callers must rely on each implementation's own contract.
     */
    public String getPrefix();

    /**
     * This method is called by instances of <code>AgiDesignerContainer</code>
     * when designers are added and removed.
     * @param container a parent which contains all container that implement this interface.
     */
    public void setContainer(AgiDesignerContainer container);

    /**
     * This method is used to return the current container for this designer.
     * If there is no container, null is returned.
     * @return a designer container or null.
     */
    public AgiDesignerContainer getContainer();

    /**
     * Returns the <code>AgiCodeGen</code> appropriate for generating code
     * for this designer.
     * @return an AgiCodeGen object which can generate script for this designer.
     * @see AgiCodeGen
     */
    public AgiCodeGen getCodeGen();

    /**
     * Update the <code>AgMetaData</code> for a dataset gven a parent
     * <code>AgMetaData</code>.
     * @param ds         The parent <code>AgMetaData</code>.
     * @param defaultEntity The default entity string.
     * @return a <code>boolean</code> value -- <code>true</code> if enough
     *         information for the <code>AgMetaData</code> parameter has been
     *         formed, <code>false</code> otherwise.
     * @exception AgoException Thrown if creating the meta-data fails.
     */
    public boolean updateDataSet(AgMetaData ds, String defaultEntity) throws AgoException;

    /**
     * Add property set groups to a <code>AgMetaData</code> to support
     * choices.
     * @param meta the <code>AgMetaData</code> which will contain the choices.
     * @param propertyId The property id of the group which will contain the
     * named expressions.
     * @param childMetaData The metadata that holds the named expressions.
     * @param valuePrefix The prefix used for the expression values, i.e. 'Expression'
     *                    for expressions (Expression1, Expression2, ...).
     * @param namePrefix The prefix used for the for the expression names.
     * @param defaultPrefix The prefix used for the default names.
     * @param storagePrefix The prefix used for the storage entries.
     * @param container When an expression in the collection changes so does
     *                  the object containing the expression. This will be
     *                  passed on to GetNamedVarUI perNamedVarChange method.
     * @param addNewPropertyName The name of the property used to hold the
     *                           value for adding a new named expression.
     * @param addNewPropertyLabel When editing a <code>PropertyInspector</code>,
     *                            there is a row of named expressions and an
     *                            add button to the right of the property.
     *                            When the property is selected addNewLabel will
     *                            be displayed in the row.
     * @see AgMetaData
     * @see GetNamedVarUI
     */
    public void addMetaDataProperties(AgMetaData   meta,
                                      int          propertyId,
                                      AgMetaData   childMetaData,
                                      String       valuePrefix,
                                      String       namePrefix,
                                      String       defaultPrefix,
                                      String       storagePrefix,
                                      Object       container,
                                      String       addNewPropertyName,
                                      String       addNewPropertyLabel);

    /**
     * This method can be used to look up the containers to the root.
     * @return the top level container.
     */
    public AgiDesignerContainer getTopLevelContainer();

}  // End Of AgiDesigner
