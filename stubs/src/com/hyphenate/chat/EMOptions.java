/* Stand-in for the Easemob (Hyphenate) chat SDK's start-up options: the in-memory stand-in needs none. */
package com.hyphenate.chat;

public class EMOptions {
}
