/*
 * Reads a user flow: its BinderFlow, board id and board Thumbnail come from properties, with the
 * flow reused until its id changes and the board id kept once read.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserFlow extends Entity {

    private BinderFlow flow;

    private String boardId;

    public BinderFlow getFlow() {
        String flowId = super.getStringProperty("user_flow_flow");
        // When the flow id is empty, the flow built on an earlier call is returned unchanged, or
        // null if there was none. Building a new flow also reads the board id so that it gets
        // stored.
        if (!StringUtils.isEmpty(flowId)) {
            if (flow == null || !StringUtils.equals(flow.getId(), flowId)) {
                flow = new BinderFlow();
                flow.setId(flowId);
                flow.setObjectId(this.getUserFlowBoardProperty());
                this.getBoardId();
            }
        }
        return flow;
    }

    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    public String getBoardId() {
        if (boardId == null) {
            boardId = super.getStringProperty("user_flow_board_id");
        }

        return boardId;
    }

    public Thumbnail getUserFlowBoard() {
        Thumbnail board = new Thumbnail();
        board.setObjectId(this.getUserFlowBoardProperty());
        return board;
    }

    private String getUserFlowBoardProperty() {
        return super.getStringProperty("user_flow_board");
    }
}
