package org.ixretia.security.policy;

import java.security.Principal;
import java.util.Iterator;

/**
 * A one-pass walk over principals; getPrincipal gives the next one, as next does.
 */
public interface PrincipalEntries extends Iterator {

    Principal getPrincipal();
}
