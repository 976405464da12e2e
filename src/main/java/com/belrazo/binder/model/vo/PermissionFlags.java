/*
 * Wraps a long bit mask and exposes one boolean getter per tested bit, each true when that single
 * bit is set; the getter's name gives the hex mask it tests.
 */
package com.belrazo.binder.model.vo;

/**
 * Helper class to present permission flags
 */
public class PermissionFlags {
    /**
     * Example: flags 0x0011 makes isFlag0001 and isFlag0010 true and every other getter false.
     * Bits outside the tested masks, such as 0x0008, are kept but no getter reports them.
     */
    private long flags;

    public PermissionFlags(long flags) {
        this.flags = flags;
    }

    public boolean isFlag0001() {
        return (flags & 0x0001L) != 0;
    }

    public boolean isFlag0002() {
        return (flags & 0x0002L) != 0;
    }

    public boolean isFlag0004() {
        return (flags & 0x0004L) != 0;
    }

    public boolean isFlag0010() {
        return (flags & 0x0010L) != 0;
    }

    public boolean isFlag0020() {
        return (flags & 0x0020L) != 0;
    }

    public boolean isFlag0040() {
        return (flags & 0x0040L) != 0;
    }

    public boolean isFlag0080() {
        return (flags & 0x0080L) != 0;
    }

    public boolean isFlag0100() {
        return (flags & 0x0100L) != 0;
    }

    public boolean isFlag0200() {
        return (flags & 0x0200L) != 0;
    }

    public boolean isFlag0400() {
        return (flags & 0x0400L) != 0;
    }

    public boolean isFlag0800() {
        return (flags & 0x0800L) != 0;
    }

    public boolean isFlag1000() {
        return (flags & 0x1000L) != 0;
    }

    public boolean isFlag2000() {
        return (flags & 0x2000L) != 0;
    }
}
