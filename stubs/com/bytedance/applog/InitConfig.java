// Stand-in for the ByteDance AppLog SDK's init settings (com.bytedance.applog.InitConfig), used because that SDK
// is not served by a package registry. It only holds what it is given.
package com.bytedance.applog;

/**
 * The AppLog init settings: app id, channel, uri config and the game ("play") switch.
 */
public class InitConfig {

    public final String appId;
    public final String channel;
    public int uriConfig;
    public boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }
}
