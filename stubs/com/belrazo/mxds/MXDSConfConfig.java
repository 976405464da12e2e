package com.belrazo.mxds;

import com.belrazo.mxtp.TPConfig;

/**
 * Stand-in for the configuration of a desktop share conference of the native desktop share
 * library (see DSProvider): the share's id and how its transport connects.
 */
public class MXDSConfConfig {
    public String dsId;
    public final TPConfig tpConfig = new TPConfig();
}
