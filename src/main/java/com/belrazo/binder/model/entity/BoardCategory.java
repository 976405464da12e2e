/*
 * Reads a board category's name, id, sequence and type from its entity properties, with
 * category_type 0, 20 and 30 answering as personal, team and public; rank alone is kept in this
 * object.
 */
package com.belrazo.binder.model.entity;

public class BoardCategory extends Entity {

    /**
     * Rank is only set and read here; no property backs it, so it stays 0 until setRank is called.
     */
    private int rank;

    public String getName() {
        return super.getStringProperty("name");
    }

    public boolean isPersonal() {
        return (super.getIntProperty("category_type") == 0);
    }

    public boolean isPublicCategory() {
        return (super.getIntProperty("category_type") == 30);
    }

    public boolean isTeamCategory() {
        return super.getIntProperty("category_type") == 20;
    }

    /**
     * We can't use getId() because Entity class use it.
     */
    public String getCategoryId() {
        return super.getStringProperty("id");
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getSequence() {
        return super.getLongProperty("sequence");
    }
}
