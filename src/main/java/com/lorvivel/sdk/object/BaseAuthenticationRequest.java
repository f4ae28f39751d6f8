package com.lorvivel.sdk.object;

/**
 * Holds app credentials and the flow type. mType is null unless a subclass sets it.
 */
public class BaseAuthenticationRequest {

	public enum AuthenticationType {

		FullAuthenticationUi, // use Lorvivel's Full authentication flow and UI
		LightAuthenticationUi, // use Lorvivel's Light authentication flow and UI
		AnonymousAuthenticationUi
	}

	protected AuthenticationType mType;
	protected String mAppId;
	protected String mAppSecret;

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getAppSecret() {
		return mAppSecret;
	}

	public void setAppSecret(String appSecret) {
		mAppSecret = appSecret;
	}

	/**
	 * Subclasses may override this, so it can differ from mType.
	 */
	public AuthenticationType getType() {
        return mType;
	}

}
