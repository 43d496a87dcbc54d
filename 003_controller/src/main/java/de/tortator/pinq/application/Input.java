package de.tortator.pinq.application;

import java.io.Serializable;

/**
 * One entry of the test-case lists: a single boolean that a checkbox on the page binds to.
 */
public class Input implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean value;

    public void init(boolean value) {
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
