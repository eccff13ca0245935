/*
 * Carries classifier options; templateSign defaults to null and classifierId to zero.
 */
package com.lt.plugin.bdocr.model;

public class ClassifierParams {
    public String templateSign;
    public long classifierId;
}
