/*
 * Code and name of a language; ORMLanguages builds these from stored rows and reads them when
 * writing.
 */
package com.jalnono.eccore.model;

/**
 * A language an event is offered in.
 */
public class Languages {

    private String code;
    private String name;

    public Languages(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
