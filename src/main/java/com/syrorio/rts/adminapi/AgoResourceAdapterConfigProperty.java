package com.syrorio.rts.adminapi;

/**
 * This class hold the configuration information as a property descriptor for a resource
 * adapter.
 */

public class AgoResourceAdapterConfigProperty {
    /**
     * Every field is an uninterpreted string set once in the constructor; there are no setters,
     * and null values are kept as they are.
     */
    private String m_name;
    private String m_type;
    private String m_value;
    private String m_description;

    /**
     * Constructor
     * @param name The name of this property
     * @param type The type of this property
     * @param value The value of this property
     * @param description The description of this property
     */
    public AgoResourceAdapterConfigProperty(String name, String type, String value, String description) {
        this.m_name = name;
        this.m_type = type;
        this.m_value = value;
        this.m_description = description;
    }

    public String getName() {
        return m_name;
    }

    public String getType() {
        return m_type;
    }

    public String getDescription() {
        return m_description;
    }

    public String getValue() {
        return m_value;
    }

    public String toString() {
        // A null field prints as the text "null", following Java string concatenation.
        return "Property: name=" + m_name + ", value=" + m_value + ", type=" + m_type +
               ", description=" + m_description;
    }
}
