package cn.uc.gamesdk.lib.net;

import static org.junit.Assert.assertEquals;

import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ServerUrlsTest {
	@Test
	public void resolvesServiceUrlFromTable() {
		assertEquals("http://main.service.example/cs/ucid/ucid.user.login", ServerUrls.resolveUrl("ucid.user.login"));
		assertEquals("http://relay.service.example/cs/data/host/vip.x", ServerUrls.resolveUrl("vip.x"));
		ServerUrls.putServerUrl("auth", "http://localhost:9000/auth");
		assertEquals("http://localhost:9000/auth/auth.check", ServerUrls.resolveUrl("auth.check"));
		ServerUrls.clearServerUrls();
		assertEquals("http://main.service.example/cs/data/host/ucid.user.login", ServerUrls.resolveUrl("ucid.user.login"));
	}

	@Test
	public void buildsVersionedUrl() {
		assertEquals(ServerUrls.resolveUrl("ucid.user.login") + "?ver=2&fr=android&cver=" + SdkConfig.VERSION,
				ServerUrls.buildVersionedUrl("ucid.user.login", "2"));
		assertEquals(ServerUrls.resolveUrl("ucid.user.login"), ServerUrls.buildVersionedUrl("ucid.user.login", ""));
	}

	@Test
	public void debugModePointsAtDomain() {
		// 先以线上模式加载ServerUrls
		assertEquals("http://main.service.example/cs/data/si/", ServerUrls.getSiUrl());
		GlobalVars.debugMode = true;
		try {
			ServerUrls.setDomain("localhost:8080");
			assertEquals("http://localhost:8080/cs/data/si/", ServerUrls.getSiUrl());
			assertEquals("http://localhost:8080/cs/data/host/", ServerUrls.getHostUrl());
			assertEquals("http://localhost:8080", ServerUrls.getHostOrigin());
			assertEquals("http://localhost:8080/mcs/", ServerUrls.getServerUrl("mcs"));
			ServerUrls.resetTestDomain();
			assertEquals("http://test.service.example/cs/data/si/", ServerUrls.getSiUrl());
			assertEquals("http://test.service.example", ServerUrls.getHostOrigin());
			assertEquals("http://test.service.example/mcs/", ServerUrls.getServerUrl("mcs"));
		} finally {
			GlobalVars.debugMode = false;
		}
	}

	@Test
	public void buildsForumUrls() {
		assertEquals("http://forum.service.example/api/dispatch.php?do=topic.uploadImage", ForumUrls.getUploadImageUrl());
		assertEquals("http://forum.service.example/sdkforum.php?mod=post&action=newthread", ForumUrls.getNewThreadUrl());
		assertEquals(ForumUrls.getNewThreadUrl(), ForumUrls.getNewThreadUrlWithAids(new ArrayList<String>()));
		ServerUrls.putServerUrl("bbs", "http://localhost:8081");
		try {
			assertEquals("http://localhost:8081/sdkforum.php?mod=post&action=newthread&withaid=7-9",
					ForumUrls.getNewThreadUrlWithAids(new ArrayList<String>(Arrays.asList("7", "9"))));
			assertEquals("http://localhost:8081/api/dispatch.php?do=topic.uploadImage", ForumUrls.getUploadImageUrl());
		} finally {
			GlobalVars.sdkServerUrlMap.remove("bbs");
		}
	}
}
