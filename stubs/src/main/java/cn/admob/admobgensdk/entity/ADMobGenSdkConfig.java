// Stand-in for the ADMobGen ad SDK (not available here): the SDK's configuration, built with its
// Builder.
package cn.admob.admobgensdk.entity;

public class ADMobGenSdkConfig {

	private final String appId;

	private final String[] platforms;

	private ADMobGenSdkConfig(String appId, String[] platforms) {
		this.appId = appId;
		this.platforms = platforms;
	}

	public static class Builder {

		private String appId;

		private String[] platforms;

		public Builder appId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder platforms(String[] platforms) {
			this.platforms = platforms;
			return this;
		}

		public ADMobGenSdkConfig build() {
			return new ADMobGenSdkConfig(appId, platforms);
		}
	}
}
