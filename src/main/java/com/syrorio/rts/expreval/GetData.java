/*
 * Defines the callbacks the evaluators use to read column values of the current row and to resolve
 * users, groups and principals by name or UUID.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgiGroup;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.UUID;

import java.security.Principal;

public interface GetData {
  
    /**
     * Receives the id from ExprName.getColid; ResultDate and ResultDateTime throw when it returns
     * null for a column node.
     */
    public Object getData(int col);
    
    public AgiUser getUser();
    public AgiUser getUser(String userName);
    public AgiUser getUser(UUID userid);
    public UUID getUserID();
    public UUID getUserID(String userName);
    
    public AgiGroup getGroup(String groupName);
    public AgiGroup getGroup(UUID groupid);
    public UUID getGroupID(String groupName);
    public String[] getGroupUsers(String groupName);

    public String getUserName();
    public String getUserName(UUID userid);
    
    /// return the group name for the given id
    public String getGroupName(UUID groupid); 
    public int getPrincipalType(String userName);
    public Principal getWorldPrincipal();
    public boolean isWorldPrincipal(String name);
    public boolean isWorldPrincipal(UUID groupid);
}  /// end class
