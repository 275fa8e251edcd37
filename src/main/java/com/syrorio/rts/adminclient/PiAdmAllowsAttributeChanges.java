package com.syrorio.rts.adminclient;

/**
 * Marker interface for adminapi objects that accept changes of attributes
 * which are set on the server.
 */
interface PiAdmAllowsAttributeChanges {
}
