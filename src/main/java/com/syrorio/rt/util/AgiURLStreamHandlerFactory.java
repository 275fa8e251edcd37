package com.syrorio.rt.util;

import java.net.URLStreamHandlerFactory;

/**
 * The factory of the stream handlers for the URL protocols the tools reach the server with; the
 * tools make it by name, so the runtime need not know the class that implements it.
 */
public interface AgiURLStreamHandlerFactory extends URLStreamHandlerFactory
{
}
