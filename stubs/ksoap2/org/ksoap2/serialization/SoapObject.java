package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Stand-in for ksoap2-android's SoapObject: a request (namespace and method name with its
 * parameters) or a reply element with children, read by index or by name.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        return addProperty(property);
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    /** Returns null when there is no property at that index. */
    public Object getProperty(int index) {
        return index >= 0 && index < properties.size() ? properties.get(index).value : null;
    }

    /** Returns null when no property has that name. */
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name)) {
                return property.value;
            }
        }
        return null;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo property : properties) {
            text.append(property.name).append('=').append(property.value).append("; ");
        }
        return text.append('}').toString();
    }
}
