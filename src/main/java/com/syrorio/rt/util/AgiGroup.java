package com.syrorio.rt.util;

import java.security.Principal;

/**
 * A group known to the server's security, as the expression evaluator sees it. Groups are
 * compared with equals.
 */
public interface AgiGroup extends Principal
{
}
