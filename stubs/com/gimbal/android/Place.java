/*
 * Stand-in for the Gimbal SDK's place (the SDK is not served): a named place with its attributes.
 */
package com.gimbal.android;

public class Place {

    private final String mName;
    private final Attributes mAttributes;

    public Place(String name, Attributes attributes) {
        mName = name;
        mAttributes = attributes;
    }

    public String getName() {
        return mName;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }
}
