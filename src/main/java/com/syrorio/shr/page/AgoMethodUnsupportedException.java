/*
 * AgoException subclass that declares no fields, constructors or methods.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoException;

public class AgoMethodUnsupportedException extends AgoException 
{
}
