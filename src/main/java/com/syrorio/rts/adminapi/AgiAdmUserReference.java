package com.syrorio.rts.adminapi;

/**
* The interface is used internally by the API to store references to certain
* Portal objects to facilitate system maintaining integrity.
* An object of this type behaves just like the object of an actual type it
* references, but getType() method gives "UserReference" as the object type.
* E.g. to create a reference to a group:
* <br />
* AgoAdmGroup groupReference = (AgoAdmGroup)admin.getImage(pathToGroup, new
* AgoAdmGroupReference);
* <br />
* now you may use groupReference: groupReference.getType() is "GroupReference",
* but you may call 'setParam' with the CONNECTOR parameter and see a list of
* connectors which use the group in Authorization rules
*/

public interface AgiAdmUserReference extends AgiAdmElement
{
    /**
     * Value that getType() reports for a reference object, rather than the type of the object it
     * references.
     */
    public static final String USER_REFERENCE = "UserReference";
}
