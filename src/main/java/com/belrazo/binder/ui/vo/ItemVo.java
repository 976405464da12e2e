package com.belrazo.binder.ui.vo;

/**
 * One password rule from the server's policy: its type ("character", "lowercase", "uppercase",
 * "digit" or "special"), how many such characters a password needs, and whether the password
 * typed so far meets it.
 */
public class ItemVo {
    private final String type;
    private final int requiredCount;
    private final String specialCharacters;
    private boolean satisfied;

    public ItemVo(String type, int requiredCount) {
        this(type, requiredCount, null);
    }

    /**
     * @param specialCharacters for the "special" rule, the characters that count as special.
     */
    public ItemVo(String type, int requiredCount, String specialCharacters) {
        this.type = type;
        this.requiredCount = requiredCount;
        this.specialCharacters = specialCharacters;
    }

    public String getType() {
        return type;
    }

    public int getRequiredCount() {
        return requiredCount;
    }

    public String getSpecialCharacters() {
        return specialCharacters;
    }

    public boolean isSatisfied() {
        return satisfied;
    }

    public void setSatisfied(boolean satisfied) {
        this.satisfied = satisfied;
    }
}
