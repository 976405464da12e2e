package com.belrazo.binder.ui.vo;

/**
 * 占位项
 *
 */
public class PlaceholderVo extends TitleSubtitle {

}
