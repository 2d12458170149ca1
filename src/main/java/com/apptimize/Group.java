/*
 * A group of elements; each element holds groups in turn, which forms a tree.
 */
package com.apptimize;

import java.util.List;

public class Group {
    private final List<Element> elements;

    public Group(List<Element> elements) {
        this.elements = elements;
    }

    public List<Element> getElements() {
        return elements;
    }
}
