/*
 * Tests the network calls against the local API server: member registration and lookup, the signed
 * mp3 upload, the request signature and the mp3 averages. result() unwraps replies whose "result"
 * field is itself a JSON string.
 */
package com.dalsatra.hymusicsdk.netaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalsatra.hymusicsdk.mp3.Mp3_Information;
import com.dalsatra.hymusicsdk.stubs.ApiServer;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetTransferTest {
	private static final String API = "https://sdk-api.example/api.php";
	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
	}

	private static JSONObject result(String reply) throws Exception {
		return new JSONObject(new JSONObject(reply).getString("result"));
	}

	@Test
	public void registerforuidSetsUidOnceFromTheServer() throws Exception {
		sdkAppInit.registerforuid("wx-42", "wechat", "pw");
		// registerforuid answers on another thread, so the uid is polled up to 100 times at 50 ms,
		// five seconds in all.
		for (int i = 0; i < 100 && sdkAppInit.uid == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(sdkAppInit.uid);
		String first = sdkAppInit.uid;
		assertEquals("wx-42", server.lastForm("registMemberFromOtherPlat").get("otherplatuid"));
		// Registering the same member again directly returns the same uid.
		assertEquals(first, new NetTransfer().registMemberFromOtherPlat(API, 0, "wx-42", "wechat", "pw"));

		// Once a uid is set, a second registerforuid sends nothing: after half a second both the
		// uid and the last form sent are unchanged.
		sdkAppInit.registerforuid("qq-7", "qq", "pw");
		Thread.sleep(500);
		assertEquals(first, sdkAppInit.uid);
		assertEquals("wx-42", server.lastForm("registMemberFromOtherPlat").get("otherplatuid"));
		// An error answer carries no uid.
		assertEquals("", new NetTransfer().registMemberFromOtherPlat(API, 0, "wx-42", "wechat", ""));
	}

	@Test
	public void uploadMp3SendsTheAverages() throws Exception {
		Mp3_Information mp3 = new Mp3_Information();
		mp3.setMp3_title("song");
		mp3.setAlbum("a");
		mp3.setComposer("c");
		mp3.setFormat("mp3");
		mp3.setGenre("pop");
		mp3.setSinger("s");
		mp3.setTimelen(3.5f);
		mp3.getmp3_jz(128);
		mp3.getmp3_jz(96);
		mp3.getmp3_hz(440.0);
		mp3.getmp3_st(70);
		mp3.getmp3_sp(2.5f);
		mp3.get_avg_jz();
		mp3.get_avg_hz();
		mp3.get_avg_st();
		mp3.get_avg_sp();

		JSONObject result = result(new NetTransfer().uploadMp3(API, 100002, mp3));

		Map<String, String> sent = new HashMap<>(server.lastForm("detectMusicTag"));
		// The sign field is taken out because it covers all the other fields; packsign under the
		// key set next must reproduce it.
		String sign = sent.remove("sign");
		sdkAppInit.KEY = "YOUR_SIGN_KEY";
		assertEquals(new NetTransfer().packsign(sent), sign);
		// The rhythm samples 128 and 96 average to 112 and are sent joined in call order as
		// 128,96.
		assertEquals("112", sent.get("avg_rhythm"));
		assertEquals("440", sent.get("avg_height"));
		assertEquals("128,96", sent.get("data_rhythm"));
		assertEquals("energetic", result.getString("rc_main"));
	}

	@Test
	public void memberCallsGiveTheServersAnswers() throws Exception {
		NetTransfer net = new NetTransfer();
		assertEquals("200", new JSONObject(net.hyregistMember(API, 1, "alice", "secret", "phone")).getString("resultcode"));
		// The same name with another password gets 201 instead of 200.
		assertEquals("201", new JSONObject(net.hyregistMember(API, 1, "alice", "other", "phone")).getString("resultcode"));
		assertEquals("1", result(net.isRegist(API, 1, "alice")).getString("isregist"));
		assertEquals("0", result(net.isRegist(API, 1, "nobody")).getString("isregist"));

		String username = result(net.randomRegistMember(API, 1, "auto", "guest")).getString("username");
		assertEquals("1", result(net.isRegist(API, 1, username)).getString("isregist"));
	}

	@Test
	public void packsignSortsNamesAndSignsWithKey() {
		sdkAppInit.KEY = "k";
		// Names sort as action, aid, timestamp ('c' before 'i'), and each name and its value are
		// joined in that order with the key last.
		Map<String, String> map = new HashMap<String, String>();
		map.put("timestamp", "1");
		map.put("aid", "7");
		map.put("action", "x");
		// md5("actionxaid7timestamp1k")
		assertEquals("da122a027a1b551349ba7e29a6a8fc71", new NetTransfer().packsign(map));
	}

	@Test
	public void mp3AveragesDropFractionsAndKeepOnEmpty() {
		Mp3_Information mp3 = new Mp3_Information();
		mp3.getmp3_hz(44.1);
		mp3.getmp3_hz(44.1);
		mp3.get_avg_hz();
		mp3.get_avg_st();
		// (44.1 + 44.1) / 2 = 44.1 is stored as 44; averaging st with no samples leaves 0, and
		// averaging hz a second time keeps 44.
		assertEquals(44, mp3.avg_hz);
		assertEquals(0, mp3.avg_st);
		mp3.get_avg_hz();
		assertEquals(44, mp3.avg_hz);

		mp3.getmp3_sp(0.5f);
		mp3.getmp3_sp(1.5f);
		mp3.get_avg_sp();
		// (0.5 + 1.5) / 2 gives exactly 1.
		assertEquals(1, mp3.avg_sp);
	}
}
