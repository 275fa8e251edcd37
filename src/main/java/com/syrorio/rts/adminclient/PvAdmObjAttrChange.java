package com.syrorio.rts.adminclient;

import java.util.Hashtable;

/**
 * PvAdmObjAttrChange represents one (or one set of) attribute change
 * on one administration object, together with the target object on
 * which the change has to be applied.
 */
class PvAdmObjAttrChange
{
    /**
     * Construct an attribute change object that represents one or more
     * changes on attributes of a single administration object.
     * @param   target          The object on which the changes must be
     *                          applied.
     * @param   type            If <code>1</code>, this change object
     *                          represents a property set operation and
     *                          <code>change</code> contains the property set.
     *                          If <code>2</code>, this change object
     *                          represents a permissions set operation and
     *                          <code>change</code> contains the permissions
     *                          set.
     *                          If <code>3</code>, this change object
     *                          represents server attribute changes
     *                          (<code>PiAdmSrvAllowsChanges</code>).
     * @param   change          A <code>Hashtable</code> describing the
     *                          changes to apply.
     * @param   extraParams     Extra parameters needed by the change.
     *                          If <code>type</code> is <code>2</code>, this
     *                          array holds the <code>URL</code> of the logon
     *                          module that manages these permissions and
     *                          the name of the security realm (or
     *                          <code>null</code>).
     */
    PvAdmObjAttrChange(PiAdmAllowsAttributeChanges target,
                       int type,
                       Hashtable change,
                       Object[] extraParams)
    {
        // Stores the references as given; later edits to the table or array by the caller show up
        // when the change is fired.
        m_target = target;
        m_type = type;
        m_change = change;
        // Only type 2 reads this array, as the logon module URL at index 0 and the realm name or
        // null at index 1.
        m_params = extraParams;
    }

    PiAdmAllowsAttributeChanges getTarget()
    {
        return m_target;
    }

    int getType()
    {
        return m_type;
    }

    Hashtable getChange()
    {
        return m_change;
    }

    Object[] getExtraParameters()
    {
        return m_params;
    }

    private PiAdmAllowsAttributeChanges m_target;
    private int m_type;
    private Hashtable m_change;
    private Object m_params[];
}
