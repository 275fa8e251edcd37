package com.syrorio.srv.jsp;

/**
 * An Exception to signal that the current page evaluation should be skipped.
 */
public class AgoSkipPageException extends RuntimeException {
}
