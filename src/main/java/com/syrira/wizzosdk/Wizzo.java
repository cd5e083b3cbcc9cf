package com.syrira.wizzosdk;

import com.syrira.sdk.agent.Syrira;

/**
 * The Wizzo name of the Syrira agent: Wizzo.getInstance() is Syrira.getInstance().
 */
public class Wizzo extends Syrira {
}
