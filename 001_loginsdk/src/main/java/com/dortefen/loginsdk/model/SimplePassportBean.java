/*
 * Adds no members; it is PassportCommonBean usable as a Model.
 */
package com.dortefen.loginsdk.model;

public class SimplePassportBean extends PassportCommonBean implements Model {
}
