// Stand-in for the Xiaomi MiPush SDK's message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
