package org.garnetor.wasp.serialization;

import org.garnetor.xml.schema.SchemaConstruct;
import org.garnetor.xml.schema.Type;

/**
 * Stand-in for the web-service runtime's schema cursor: where in the schema the value being
 * written or read stands. Entering the current member makes its subconstructs the ones that
 * nextSchemaConstruct walks, until the state is left.
 */
public class SchemaContext {

    /**
     * A saved place of the cursor.
     */
    public static class State {
        private final SchemaConstruct current;
        private final Type parent;
        private final int index;

        State(SchemaConstruct current, Type parent, int index) {
            this.current = current;
            this.parent = parent;
            this.index = index;
        }
    }

    private SchemaConstruct current;
    private Type parent;
    private int index;

    public SchemaContext(SchemaConstruct current) {
        this.current = current;
    }

    public SchemaConstruct getCurrentSchemaConstruct() {
        return current;
    }

    public State enterCurrentMember() {
        State state = new State(current, parent, index);
        parent = (Type) current;
        index = -1;
        return state;
    }

    /**
     * Moves to the next subconstruct of the member entered last and returns it.
     */
    public SchemaConstruct nextSchemaConstruct() {
        current = parent.getSubconstructs().get(++index);
        return current;
    }

    public void leave(State state) {
        current = state.current;
        parent = state.parent;
        index = state.index;
    }
}
