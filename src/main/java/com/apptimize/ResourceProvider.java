package com.apptimize;

/**
 * Hands out the drawables that stand for image URIs.
 */
interface ResourceProvider {
}
