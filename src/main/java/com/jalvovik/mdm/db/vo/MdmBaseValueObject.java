package com.jalvovik.mdm.db.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the database value objects: carries the error messages a DAO attaches to a record it
 * could not store.
 */
public class MdmBaseValueObject {

    private final List<String> messages = new ArrayList<String>();

    /**
     * @param message error message to attach
     */
    public void addMessage(String message) {
        messages.add(message);
    }

    /**
     * @return true if any message is attached
     */
    public boolean areMessages() {
        return !messages.isEmpty();
    }
}
