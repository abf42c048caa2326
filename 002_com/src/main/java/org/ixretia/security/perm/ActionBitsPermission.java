package org.ixretia.security.perm;

import java.security.Permission;

/**
 * A named permission with action bits: 1 read, 2 modify. It implies a permission of its own class
 * and name whose bits it all has.
 */
public abstract class ActionBitsPermission extends Permission {

    public static final int READ = 1;
    public static final int MODIFY = 2;

    private final int actions;

    protected ActionBitsPermission(String name, int actions) {
        super(name);
        this.actions = actions;
    }

    public boolean implies(Permission p) {
        return p != null && p.getClass() == getClass() && p.getName().equals(getName())
            && (((ActionBitsPermission) p).actions & ~actions) == 0;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Permission) o).getName().equals(getName())
            && ((ActionBitsPermission) o).actions == actions;
    }

    public int hashCode() {
        return getName().hashCode() * 31 + actions;
    }

    public String getActions() {
        String read = (actions & READ) != 0 ? "read" : "";
        String modify = (actions & MODIFY) != 0 ? "modify" : "";
        return read.isEmpty() || modify.isEmpty() ? read + modify : read + "," + modify;
    }
}
