// Stand-in for the Xiaomi MiPush SDK's command result.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
