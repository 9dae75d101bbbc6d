// Stand-in for the cloud speech SDK's synthesis data handler (the stand-in synthesises nothing).
package com.velvalia.hcicloudsdk.common.tts;

public interface ITtsSynthHandler {
}
