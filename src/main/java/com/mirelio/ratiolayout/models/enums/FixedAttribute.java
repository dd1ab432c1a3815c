/*
 * Pairs the height and width constants with integer ids and resolves an id back to its constant.
 */
package com.mirelio.ratiolayout.models.enums;

public enum FixedAttribute {
    HEIGHT(0),
    WIDTH(1);

    public final int id;

    FixedAttribute(int id){
        this.id = id;
    }

    public static FixedAttribute fromId(int id){
        for ( FixedAttribute fixedAttribute : FixedAttribute.values() ) {
            if ( fixedAttribute.id == id ) { return fixedAttribute; }
        }
        // Any id other than 0 or 1 ends up here.
        throw new IllegalArgumentException();
    }
}
