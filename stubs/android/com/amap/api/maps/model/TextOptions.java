/* Stand-in for the AMap 3D map SDK (served jar needs native libraries): what a new text label looks like. */
package com.amap.api.maps.model;

import android.graphics.Color;
import android.graphics.Typeface;

public final class TextOptions {

    private LatLng position;
    private String text;
    private int fontColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private int fontSize = 20;
    private int alignX = 4;
    private int alignY = 32;
    private Typeface typeface = Typeface.DEFAULT;

    public TextOptions() {
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public TextOptions backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Size in pixels. */
    public TextOptions fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    /**
     * Which side of the label sits on the position: x 1 left edge, 2 right edge, otherwise centred;
     * y 8 top edge, 16 bottom edge, otherwise centred.
     */
    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAlignX() {
        return alignX;
    }

    public int getAlignY() {
        return alignY;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
