/*
 * Subclasses java.security.Identity so a named identity can be created directly.
 */
package com.syrorio.des.impl.ejbmisc;

import java.security.Identity;

public class AgoIdentity extends Identity
{
    public AgoIdentity(String name)
    {
        super(name);
    }


}
