// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: a named element with ordered properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace, name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) { this.namespace = namespace; this.name = name; }

    public SoapObject addProperty(String name, Object value) { names.add(name); values.add(value); return this; }

    /**
     * A missing name gives null here; ksoap2's public getProperty throws instead.
     */
    Object get(String n) { int i = names.indexOf(n); return i < 0 ? null : values.get(i); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) b.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return b.append('}').toString();
    }
}
