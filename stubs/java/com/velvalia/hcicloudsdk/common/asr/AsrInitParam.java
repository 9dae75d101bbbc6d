// Stand-in for the cloud speech SDK's recogniser init parameters.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrInitParam extends AsrConfig {
}
