package com.syrorio.des.impl.model;

/**
 * This exception is raised when the input position is not within the
 * body of an element.
 */
public class NotInElementException extends Exception {

}
