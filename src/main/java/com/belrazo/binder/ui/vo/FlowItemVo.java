package com.belrazo.binder.ui.vo;

/**
 * A flow handed to another screen, by its object id and id. It is a FileItemVo, so the flow
 * screens that read "BinderFlowVO" as a FileItemVo take it as well.
 */
public class FlowItemVo extends FileItemVo {
}
