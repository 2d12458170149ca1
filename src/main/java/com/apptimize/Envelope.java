package com.apptimize;

/**
 * What a component handler sends; only a batch envelope carries nodes to update.
 */
public class Envelope {
}
