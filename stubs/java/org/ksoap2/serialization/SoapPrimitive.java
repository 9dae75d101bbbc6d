// Working replacement for the unserved ksoap2 library: a text value of a reply (only what GeoBotWSClient uses).
package org.ksoap2.serialization;

/**
 * A reply element that holds text; toString gives the text.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
