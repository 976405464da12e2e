package com.annotation.element;

/**
 * The initials field (type 70): a signature field filled with the signer's initials image.
 */
public class InitialsElement extends SignElement {
    @Override
    public int getType() {
        return 70;
    }
}
