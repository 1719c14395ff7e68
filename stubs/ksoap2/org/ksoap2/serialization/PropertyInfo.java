/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): one named property of a SoapObject.
 */
package org.ksoap2.serialization;

/**
 * A property of a {@link SoapObject}: its element name, namespace and value.
 */
public class PropertyInfo {

    /** The element name. */
    public String name;

    /** The element namespace; null or "" writes an unqualified element. */
    public String namespace;

    /** The value: a String, a number, a Boolean, a SoapObject, a SoapPrimitive or null. */
    public Object value;

    /**
     * @return the element name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the element name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param namespace the element namespace
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value the value
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
