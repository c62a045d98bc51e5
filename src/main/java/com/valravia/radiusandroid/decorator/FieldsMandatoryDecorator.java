package com.valravia.radiusandroid.decorator;

/**
 * Checks that mandatory values are given: none null or blank. It decorates another check, which
 * must pass too (null for none).
 */
public class FieldsMandatoryDecorator {

    private FieldsMandatoryDecorator decorated;

    public FieldsMandatoryDecorator(FieldsMandatoryDecorator decorated) {
        this.decorated = decorated;
    }

    public boolean validate(String... values) {
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) return false;
        }
        return decorated == null || decorated.validate(values);
    }
}
