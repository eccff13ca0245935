/*
 * Carries camera options as a public field; hideAlbum defaults to false.
 */
package com.lt.plugin.bdocr.model;

public class CameraParams {
    public boolean hideAlbum;
}
