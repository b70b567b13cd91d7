package com.ixvinor.okuma.model;

/**
 * A dictionary (lugat) word and its definition.
 */
public class Word {
    public String fullWord;
    public String definition;
}
