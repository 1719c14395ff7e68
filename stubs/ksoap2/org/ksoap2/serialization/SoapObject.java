/*
 * Stand-in for the ksoap2 library, written from the calls this app makes (not from the library's
 * code): a complex SOAP value, i.e. an element with named child properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of named properties. Outgoing objects are built with addProperty; objects read
 * from a reply hold SoapPrimitive (text), SoapObject (child elements) or null values.
 */
public class SoapObject {

    /** The namespace; for the request root it qualifies the element. */
    protected String namespace;

    /** The type name; for the request root it is the element name. */
    protected String name;

    /** The properties in the order they were added. */
    protected final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    /**
     * @param namespace the namespace
     * @param name the type name (the element name of a request root)
     */
    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Adds an unqualified property; the same name may be added again (a repeated element).
     *
     * @param name the element name
     * @param value the value; null is sent as a null element
     * @return this object
     */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        return addProperty(info);
    }

    /**
     * Adds the given property as it is.
     *
     * @param info the property
     * @return this object
     */
    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    /**
     * Adds the property with the value, unless the value is null.
     *
     * @param info the property (name and namespace)
     * @param value the value
     * @return this object
     */
    public SoapObject addPropertyIfValue(PropertyInfo info, Object value) {
        if (value != null) {
            info.value = value;
            addProperty(info);
        }
        return this;
    }

    /**
     * @return the number of properties
     */
    public int getPropertyCount() {
        return properties.size();
    }

    /**
     * @param index the position
     * @return the value at the position
     */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /**
     * @param name the element name
     * @return the value of the first property of that name
     * @throws RuntimeException when there is no such property
     */
    public Object getProperty(String name) {
        PropertyInfo info = find(name);
        if (info == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return info.value;
    }

    /**
     * @param index the position
     * @return the property at the position
     */
    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /**
     * Copies name, namespace and value of the property at the position into the given one.
     *
     * @param index the position
     * @param info receives the property
     */
    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo own = properties.get(index);
        info.name = own.name;
        info.namespace = own.namespace;
        info.value = own.value;
    }

    /**
     * @param name the element name
     * @return the value, or a {@link NullSoapObject} when there is no such property
     */
    public Object getPropertySafely(String name) {
        PropertyInfo info = find(name);
        return info == null ? new NullSoapObject() : info.value;
    }

    /**
     * @param name the element name
     * @param defaultThing returned when there is no such property
     * @return the value, or defaultThing
     */
    public Object getPropertySafely(String name, Object defaultThing) {
        PropertyInfo info = find(name);
        return info == null ? defaultThing : info.value;
    }

    /**
     * @param name the element name
     * @return the value as text; "" when there is no such property or the value is null
     */
    public String getPropertySafelyAsString(String name) {
        return getPropertySafelyAsString(name, null);
    }

    /**
     * @param name the element name
     * @param defaultThing used when there is no such property
     * @return the value as text; defaultThing as text (or "" if null) when there is no such
     *         property; "" when the value is null
     */
    public String getPropertySafelyAsString(String name, Object defaultThing) {
        PropertyInfo info = find(name);
        Object value = info == null ? defaultThing : info.value;
        return value == null ? "" : value.toString();
    }

    /**
     * @param name the element name
     * @return the value as text
     * @throws RuntimeException when there is no such property
     */
    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    /**
     * @param name the element name
     * @return the text value; "" when there is no such property or the value is complex
     */
    public String getPrimitivePropertySafelyAsString(String name) {
        PropertyInfo info = find(name);
        return info == null ? "" : primitiveText(info.value);
    }

    /**
     * @param name the element name
     * @return the text value; "" when the value is complex
     * @throws RuntimeException when there is no such property
     */
    public String getPrimitivePropertyAsString(String name) {
        return primitiveText(getProperty(name));
    }

    /**
     * Gives the type name and the properties, e.g. {@code anyType{code=0; }}; an empty element read
     * from a reply gives {@code anyType{}}.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            text.append(info.name).append('=').append(info.value).append("; ");
        }
        return text.append('}').toString();
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    private static String primitiveText(Object value) {
        return value instanceof SoapObject ? "" : value.toString();
    }
}
