package com.dornera.insurance.moder;

/**
 * A policy type: its name, code and the pay years it is sold with.
 */
public class CalculationModel {
    private String name;
    private String code;
    private String[] years;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String[] getYears() {
        return years;
    }
}
