/*
 * Stand-in for InboxVo of the Samsung in-app purchase library (com.sec.android.iap.lib), which no
 * registry serves: one bought item in the user's inbox.
 */
package com.sec.android.iap.lib.vo;

/**
 * Carries no fields.
 */
public class InboxVo {
}
