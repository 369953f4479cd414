package com.telvovex.sdk;

import static org.junit.Assert.assertEquals;

import com.telvovex.sdk.export.entity.KSUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends SdkTestSupport {

	@Test
	public void loginThroughSdk() throws Exception {
		KSUserEntity user = login();
		System.out.println("USER " + user.getUid() + " " + user.getAccessToken());
	}
}
