package com.obravik.model

/**
 * Carries no data; posting one makes VibrateService reload settings and restart its timer.
 */
class MessageEvent
