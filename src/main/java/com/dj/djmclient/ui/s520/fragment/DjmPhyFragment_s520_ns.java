/*
 * Reuses the S520 device screen as it stands, except that each hex frame from the device goes to
 * PhyFrameParserNs.parseFrame.
 */
package com.dj.djmclient.ui.s520.fragment;

import protocol.PhyFrameParserNs;

/**
 * The S520 screen fed by PhyFrameParserNs. instance and the texts are the inherited statics.
 */
public class DjmPhyFragment_s520_ns extends DjmPhyFragment_s520 {

    @Override
    protected void onDeviceFrame(String hex) {
        PhyFrameParserNs.parseFrame(hex);
    }
}
