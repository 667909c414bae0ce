/*
 * Lists the ad events reported to Unity; since `name()` is what gets sent, renaming a constant
 * changes the text Unity receives.
 */
package com.pridenor.ads;

/**
 * The event sent to Unity as "msg"; Unity reads it by name.
 */
public enum ADMessage {
    InitSDK_GDPR,
    InitSDK_Success,
    Ad_Loaded,
    Ad_Error,
    Ad_Played,
    Ad_Cancel,
    Ad_Click,
    Ad_VideoReward
}
