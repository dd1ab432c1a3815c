/*
 * Serves the SDK's built-in images from a fixed in-memory table of base64 PNG text keyed by image
 * name. The static initializer fills the table once, when the class loads. getBase64Image only
 * reads the table, so callers need no setup, and its Context argument is not used.
 */
package com.elmefen;

import android.content.Context;

import java.util.HashMap;

/**
 * The SDK's built-in images as base64 PNG, read through Commons.getImageBitmap. Each one is a
 * plain placeholder (one solid block): grey close button, green play, red stop, blue logo, dark bar.
 */
public class Base64Images {
    private static final String CLOSE = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAALUlEQVR4nO3OIQEAAAwCMKLSv8QfAzMxv7S9pQgICAgICAgICAgICAgICKwDDxg4fHn9HtBCAAAAAElFTkSuQmCC";
    private static final String PLAY = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAL0lEQVR4nO3OIQEAAAgDMBIh6Ed2iHEzMb/qnUsqAQEBAQEBAQEBAQEBAQGBdOABQ4pwauQysMAAAAAASUVORK5CYII=";
    private static final String STOP = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAL0lEQVR4nO3OIQEAAAgDsMd5/xDUghiYifll2v0UAQEBAQEBAQEBAQEBAQGB78AB6WlUee0rjOgAAAAASUVORK5CYII=";
    private static final String LOGO = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAQCAYAAABQrvyxAAAAOElEQVR4nO3PMQ0AAAjAMEwgEZ84AxEcC8mO/V1k9XwuaIADNMABGuAADXCABjhAAxygAQ7QgGsLGaurWw837uUAAAAASUVORK5CYII=";
    private static final String BAR = "iVBORw0KGgoAAAANSUhEUgAAAEAAAAAECAYAAAA+oDmkAAAAHUlEQVR4nGNwcnL6P5Ixw0A7YKDxaAAMtAMGGgMAp7jFEFu4vb0AAAAASUVORK5CYII=";

    /**
     * Shared by every caller and never changed after the static block.
     */
    private static final HashMap<String, String> images = new HashMap<String, String>();

    static {
        images.put("closeButton", CLOSE);
        images.put("icon_play", PLAY);
        images.put("icon_stop", STOP);
        images.put("mobileLogo", LOGO);
        // mobileLogo and pixel_logo both map to the same LOGO text, so both names yield the same
        // picture.
        images.put("pixel_logo", LOGO);
        images.put("pixel_bar", BAR);
    }

    /**
     * Returns the base64 text of the named image, or "" for an unknown name (which
     * Commons.getImageBitmap turns into a null bitmap).
     */
    public static String getBase64Image(Context context, String name) {
        String data = images.get(name);
        // The null check turns a name missing from the table into an empty string rather than
        // null.
        return data == null ? "" : data;
    }
}
