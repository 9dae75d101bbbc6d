// Working replacement for the unserved ksoap2 library: an operation call or a complex reply value (only what GeoBotWSClient uses).
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * A named element with ordered named properties. As a request it is the operation element and its
 * parameters; as a reply value it holds the child elements. toString gives "name{p=v; q=w; }",
 * and an element with no content gives "anyType{}".
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final ArrayList<String> propertyNames = new ArrayList<String>();
    private final ArrayList<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
