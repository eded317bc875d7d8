package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ksoap2 SOAP client (see stubs/ksoap2/README.md): an operation call, its
 * namespace, name and properties in the order added.
 */
public class SoapObject {
    private final String namespace;

    private final String name;

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    /**
     * Property values are written as untyped text, unlike ksoap2, whose envelope adds a type
     * attribute to each by default.
     */
    String toXml() {
        StringBuilder xml = new StringBuilder("<n0:" + name + " xmlns:n0=\"" + escape(namespace) + "\">");
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            xml.append('<').append(property.getKey()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append('>');
        }
        return xml.append("</n0:").append(name).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
