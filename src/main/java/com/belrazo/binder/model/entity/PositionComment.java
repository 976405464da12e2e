package com.belrazo.binder.model.entity;

/**
 * A comment pinned to a point of a page. The point is in page coordinates, as it was sent with
 * index_x and index_y when the comment was created.
 */
public class PositionComment extends FeedItem {

    public int getPositionX() {
        return super.getIntProperty("index_x");
    }

    public int getPositionY() {
        return super.getIntProperty("index_y");
    }

    /**
     * Gets the member who made the comment, which is the comment's actor.
     *
     * @return the creator, or null if none is set.
     */
    public BoardMember getCreator() {
        return super.getActor();
    }

    /**
     * Gets the number the comment is marked with on the page.
     */
    public int getSequence() {
        return super.getIntProperty("sequence");
    }
}
